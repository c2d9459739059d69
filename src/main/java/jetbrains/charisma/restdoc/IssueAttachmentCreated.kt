package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issue.IssueAttachment

/**
 * Reads an attachment's created value as a Long, in a form that fits anywhere a function is
 * expected.
 */
internal object IssueAttachmentCreated : (IssueAttachment) -> Long {
    override fun invoke(issueAttachment: IssueAttachment): Long {
        return issueAttachment.created
    }
}
