package jetbrains.youtrack.api.plugin.action

import jetbrains.youtrack.core.persistent.issue.XdIssue

/**
 * An action a plug-in offers on issues.
 */
interface IssueAction {
    val name: String

    val description: String?

    fun execute(issue: XdIssue)
}
