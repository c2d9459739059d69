/*
 * Adapts an issue to the shared number contract by reading and writing its number in project.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.issue.XdIssue

internal class IssueContainer(val issue: XdIssue) : IssueNumberContainer(issue) {
    override var number: Long
        get() = issue.numberInProject
        set(value) {
            issue.numberInProject = value
        }
}
