/*
 * Adapts an issue key to the shared number contract by reading and writing its number in project.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.issue.XdIssueKey

internal class IssueKeyContainer(val issueKey: XdIssueKey) : IssueNumberContainer(issueKey) {
    override var number: Long
        get() = issueKey.numberInProject
        set(value) {
            issueKey.numberInProject = value
        }
}
