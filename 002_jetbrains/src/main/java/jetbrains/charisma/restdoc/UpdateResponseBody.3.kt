package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * The response JSON paired with UpdateRequestBody. It is read again on each invocation.
 */
class UpdateResponseBody(private val container: GapDocContainer): () -> String {
  override fun invoke() = container.readFile("update-users-id-profiles-general-response.json")
}
