/*
 * Binds a project to its help desk flag: enabled reads and writes through EnabledDelegate,
 * updateFrom copies only that flag from another entity, and updates are allowed exactly when the
 * project itself can be updated.
 */
package jetbrains.youtrack.helpdesk.gaprest

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.ProjectPlugin
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.simple

/**
 * Project plugin resource telling whether help desk settings exist for [project].
 */
open class ProjectHelpDeskSettings() : DelegateProvider<ProjectHelpDeskSettings>(), ProjectPlugin {

    @field:JsonIgnore
    lateinit var project: Project

    open var enabled: Boolean by delegate { EnabledDelegate(simple()) }
    /**
     * The no-argument constructor leaves project unset, so enabled and canUpdate throw until it is
     * assigned.
     */
    constructor(project: Project) : this() {
        this.project = project
    }

    override val id: String
        get() = "helpDeskSettings"

    override fun updateFrom(that: Entity) {
        apply(that, ProjectHelpDeskSettings::enabled)
    }

    override fun canAccess(): Boolean {
        return true
    }

    override fun canUpdate(): Boolean {
        return project.canUpdate()
    }
}
