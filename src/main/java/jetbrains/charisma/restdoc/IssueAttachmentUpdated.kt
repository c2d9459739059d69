/*
 * Reads and writes an attachment's updated value through plain get and set functions.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issue.IssueAttachment

internal object IssueAttachmentUpdated {
    fun get(issueAttachment: IssueAttachment): Long {
        return issueAttachment.updated
    }

    fun set(issueAttachment: IssueAttachment, value: Number) {
        // toLong drops any fraction, so 2.9 is stored as 2.
        issueAttachment.updated = value.toLong()
    }
}
