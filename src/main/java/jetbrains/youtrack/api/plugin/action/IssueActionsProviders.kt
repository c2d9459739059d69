package jetbrains.youtrack.api.plugin.action

import jetbrains.youtrack.core.persistent.issue.XdProject

/**
 * The actions plug-ins offer on the issues of some projects.
 */
interface IssueActionsProviders {
    fun getAllActions(projects: Set<XdProject>): List<IssueAction>
}
