/*
 * Reads and replaces an issue's attachments through the issue's attachments property, adding no
 * checks of its own.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.issue.IssueAttachment

internal object IssueAttachments {
    fun get(issue: Issue): Collection<IssueAttachment> {
        // Returns the property's collection as is, without wrapping it here.
        return issue.attachments
    }

    /**
     * Hands the value straight to the issue property.
     */
    fun set(issue: Issue, value: Collection<IssueAttachment>) {
        issue.attachments = value
    }
}
