package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue

internal object IssueAttachments {
    fun get(issue: Issue): MutableCollection<*>? {
        return issue.attachments
    }

    /**
     * Hands the value straight to the issue property, null included.
     */
    fun set(issue: Issue, value: MutableCollection<*>?) {
        issue.attachments = value
    }
}
