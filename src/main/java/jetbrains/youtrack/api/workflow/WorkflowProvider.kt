package jetbrains.youtrack.api.workflow

/**
 * The workflows that can be attached to projects.
 */
interface WorkflowProvider
