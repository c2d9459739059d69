package jetbrains.youtrack.api.workflow.configuration

import jetbrains.exodus.database.TransientStoreSessionListener
import jetbrains.youtrack.api.application.RuleEngine
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.springframework.stereotype.Component

/**
 * Runs the rules of the workflows attached to projects on the changes of each flush.
 */
interface WorkflowIssueListener : TransientStoreSessionListener, RuleEngine {
    /**
     * Plans the timed transitions of the state machines that apply to [issue].
     */
    fun planStatemachineTimeEvents(issue: XdIssue)
}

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
