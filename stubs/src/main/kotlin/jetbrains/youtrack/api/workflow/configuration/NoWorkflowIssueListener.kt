// Stand-in for the workflow engine: no project has workflow rules.
package jetbrains.youtrack.api.workflow.configuration

import jetbrains.exodus.database.TransientStoreSessionListener
import jetbrains.youtrack.api.application.RuleEngine
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.springframework.stereotype.Component

/**
 * This server holds no workflow engine, so no project has workflow rules: a flush runs none, no
 * state machine has timed transitions, and there is nothing to keep a thread out of.
 */
@Component("workflowIssueListener")
class NoWorkflowIssueListener : WorkflowIssueListener {
    override fun addIgnoreThread() {}

    override fun removeIgnoreThread() {}

    override fun planStatemachineTimeEvents(issue: XdIssue) {}
}
