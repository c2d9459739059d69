/*
 * A base class for project-and-field consistency jobs run as `Runnable`. It keeps the project and
 * the prototype, and takes a snapshot of the prototype's type when the job is created. Subclasses
 * provide a name and a `shouldRun` check.
 */
package jetbrains.charisma.customfields.audit

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.youtrack.core.persistent.issue.XdProject
import mu.KLogging

abstract class ProjectCustomFieldConsistencyJob(
        protected val project: XdProject,
        protected val prototype: XdCustomFieldPrototype
) : Runnable {
    /**
     * Because the type is captured in the constructor, subclasses can compare it against the
     * prototype's type at the time the job runs.
     */
    protected val projectCustomFieldTypeBefore: CustomFieldType<*, *> = prototype.type
    /**
     * This description is built once, from the names as they were at construction, for use in log
     * messages.
     */
    protected val projectCustomFieldInfo: String = "the field ${prototype.name} in project ${project.shortName}"

    abstract val name: String

    abstract fun shouldRun(): Boolean

    companion object : KLogging()
}
