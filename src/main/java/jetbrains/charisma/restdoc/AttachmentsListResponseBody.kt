package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Supplies the sample response body by reading a named JSON file through the container each time
 * it is invoked.
 */
internal class AttachmentsListResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("get-all-issues-id-attachments-response.json")
    }
}
