package jetbrains.youtrack.api.commands

import kotlinx.dnq.XdEntity

/**
 * Gives commands that set the current values of an issue.
 */
interface IssueCommandProvider {
    fun getCommands(issue: XdEntity): Collection<String>
}
