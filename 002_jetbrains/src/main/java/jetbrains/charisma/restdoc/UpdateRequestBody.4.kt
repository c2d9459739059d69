package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Reads the request JSON from the container every time it is invoked.
 */
class UpdateRequestBody(private val container: GapDocContainer): () -> String {
  override fun invoke() = container.readFile("update-users-id-profiles-general-request.json")
}
