package jetbrains.youtrack.api.workflow.configuration

import jetbrains.exodus.database.TransientStoreSessionListener
import jetbrains.youtrack.api.application.RuleEngine
import jetbrains.youtrack.core.persistent.issue.XdIssue

/**
 * Runs the rules of the workflows attached to projects on the changes of each flush.
 */
interface WorkflowIssueListener : TransientStoreSessionListener, RuleEngine {
    /**
     * Plans the timed transitions of the state machines that apply to [issue].
     */
    fun planStatemachineTimeEvents(issue: XdIssue)
}
