// Stand-in for the plug-ins that offer issue actions (the workflow engine's), which are no part of this program: none offers any.
package jetbrains.youtrack.api.plugin.action

import jetbrains.youtrack.core.persistent.issue.XdProject
import org.springframework.stereotype.Component

/**
 * No workflow engine is connected, so no plug-in offers actions on the issues of any project.
 */
@Component("actionProviders")
class NoPluginIssueActions : IssueActionsProviders {
    override fun getAllActions(projects: Set<XdProject>): List<IssueAction> = emptyList()
}
