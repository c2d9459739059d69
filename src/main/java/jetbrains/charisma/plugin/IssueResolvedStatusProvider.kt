package jetbrains.charisma.plugin

import jetbrains.youtrack.core.persistent.issue.XdIssue

/**
 * Tells whether an issue is resolved by the values of its fields.
 */
interface IssueResolvedStatusProvider {
    fun isResolved(issue: XdIssue): Boolean
}
