package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Returns the fixed sentence that issue access is required; the attachments permissions block
 * wraps it in a paragraph.
 */
internal object AttachmentsIssueAccessDoc : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "Requires access to an issue, to which an attachment belongs."
    }
}
