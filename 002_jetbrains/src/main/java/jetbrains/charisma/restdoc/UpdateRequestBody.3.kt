package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Reads the update request sample file from the container each time invoke runs.
 */
internal class UpdateRequestBody(private val container: GapDocContainer) : () -> String {
  override fun invoke(): String {
    return container.readFile("update-issueLinkTypes-id-request.json")
  }
}
