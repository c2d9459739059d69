/*
 * Produces the one-sentence summary for the add-attachment method and does not read its builder
 * argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object AddAttachmentDoc : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "Add an attachment to the issue."
    }
}
