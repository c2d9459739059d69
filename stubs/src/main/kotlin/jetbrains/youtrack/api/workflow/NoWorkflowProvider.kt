// Stands in for the workflow engine's provider of workflows: no workflow engine is connected, so it offers none.
package jetbrains.youtrack.api.workflow

import org.springframework.stereotype.Component

@Component
class NoWorkflowProvider : WorkflowProvider
