/*
 * Builds a project with the base builder and then passes the result to the auto-attach handler. A
 * copy keeps both collaborators and takes the rest of the builder's state through copyFrom.
 */
package jetbrains.charisma.persistent.project

import jetbrains.charisma.persistence.customfields.AutoAttachHandler
import jetbrains.youtrack.api.workflow.WorkflowProvider
import jetbrains.youtrack.core.persistent.issue.XdProject

/**
 * Builds a project with the fields that are attached to every new project.
 */
class UseDefaultFieldsAndWorkflowsProjectBuilder(
        private val autoAttachHandler: AutoAttachHandler,
        private val workflowProvider: WorkflowProvider
) : ProjectBuilder() {

    override fun createCopy(): ProjectBuilder =
            UseDefaultFieldsAndWorkflowsProjectBuilder(autoAttachHandler, workflowProvider).also { it.copyFrom(this) }

    /**
     * The handler sees the project only after the base build has returned it.
     */
    override fun buildProject(): XdProject = super.buildProject().also { autoAttachHandler.attach(it) }
}
