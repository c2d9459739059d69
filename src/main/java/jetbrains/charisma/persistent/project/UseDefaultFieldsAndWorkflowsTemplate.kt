/*
 * This template is chosen only for the exact, case-sensitive name "default". Each
 * getProjectBuilder call creates a new builder from the injected auto-attach handler and workflow
 * provider.
 */
package jetbrains.charisma.persistent.project

import jetbrains.charisma.persistence.customfields.AutoAttachHandler
import jetbrains.youtrack.api.workflow.WorkflowProvider

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("defaultProjectTemplate")
open class UseDefaultFieldsAndWorkflowsTemplate : ProjectTemplate {
    override fun matches(name: String) = "default" == name

    override fun getProjectBuilder(): ProjectBuilder {
        return UseDefaultFieldsAndWorkflowsProjectBuilder(autoAttachHandler, workflowProvider)
    }

    @Autowired
    lateinit var autoAttachHandler: AutoAttachHandler

    @Autowired
    lateinit var workflowProvider: WorkflowProvider
}
