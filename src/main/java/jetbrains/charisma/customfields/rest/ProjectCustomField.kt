/*
 * Exposes a project's use of a custom field as a REST resource, with each property delegated to
 * the persistent XdProjectCustomField. The shared field definition is linked as a prototype, and
 * the owning project is linked as the parent. updateFrom merges an incoming copy into this entity
 * field by field. Read access falls back to update access, which comes from the project. Updates
 * are refused while any job on this entity or its prototype is unfinished.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.components.impl.delegate.SingleValueResourceFactory
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.BidirFromManyWrapper
import jetbrains.youtrack.gaprest.db.helpers.ChildWrapper
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.parent_many_wrapper
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.save
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import jetbrains.gap.resource.metadata.LinkMetaData
import kotlin.reflect.KProperty

@RestPublic
open class ProjectCustomField : DatabaseEntity() {
    companion object {
        const val PROTOTYPE = "prototype"
    }

    override val xdEntity: XdProjectCustomField by entityDelegate()

    /**
     * Exposed under the name "prototype"; the link's reverse side is CustomField.instances, and
     * the no-op security filter leaves the linked field unfiltered.
     */
    var field: CustomField? by nullableDelegate<ProjectCustomField, CustomField?> {
        BidirFromManyWrapper<ProjectCustomField, CustomField>(CustomField::class.java, CustomField::instances.name, LinkMetaData(null, ChildLinkResourceFactory()))
    }.by(PROTOTYPE).filter(noopSecurityFilter())

    /**
     * Parent side of Project.customFields, so the project owns this entity.
     */
    var project: Project? by nullableDelegate {
        parent_many_wrapper(Project::class.java, Project::customFields)
    }

    var canBeEmpty: Boolean by boolean()

    /**
     * Exposed as "nullValueText" rather than under the property name.
     */
    var emptyFieldText: String? by string().by("nullValueText")

    var ordinal: Int by integer()

    @RestInternal
    open val plugins: ProjectCustomFieldPlugins by readOnlyDelegate(SingleValueResourceFactory()) { ProjectCustomFieldPlugins(this) }

    var visibleTo: UserGroup? by directed(UserGroup::class.java)

    var updatableBy: UserGroup? by directed(UserGroup::class.java)

    // visibility is provided by a separately registered bean
    var isPublic: Boolean by delegate {
        (ServiceLocator.getBean("projectCustomFieldVisibilityDelegate") as ProjectCustomFieldVisibilityDelegate)
            .getVisibilityDelegate(this)
    }

    @RestInternal
    var condition: CustomFieldCondition? by nullableDelegate { CustomFieldConditionChildWrapper() }

    open val hasRunningJob: Boolean
        get() {
            // A job on the shared prototype also counts, so either source of unfinished work makes
            // this true.
            if (this.field?.hasRunningJob ?: false) return true
            return userActionJobContainer.hasUnfinishedJobs(xdEntity)
        }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)

        (that as ProjectCustomField).let {
            // Scalar values and the two group links are copied through apply and applyLink.
            apply(that, ProjectCustomField::emptyFieldText)
            apply(that, ProjectCustomField::ordinal)
            apply(that, ProjectCustomField::canBeEmpty)
            apply(that, ProjectCustomField::isPublic)
            applyLink(that, ProjectCustomField::visibleTo)
            applyLink(that, ProjectCustomField::updatableBy)
            // Only runs when the incoming copy carries a condition. Null here and a value there
            // saves a new condition. A value here and null there deletes the existing one. Values
            // on both sides update the existing condition in place. Null on both sides changes
            // nothing.
            if (it.provides(ProjectCustomField::condition)) {
                val thisCondition = condition
                val thatCondition = it.condition
                if (thisCondition == null) {
                    condition = thatCondition?.save()
                } else if (thatCondition == null) {
                    thisCondition.delete()
                } else {
                    thisCondition.updateFrom(thatCondition)
                }
            }
        }
    }

    override fun canAccess(): Boolean {
        // Read passes if the entity is in the user's permitted set, which includes removed
        // entries. Otherwise it passes if the user may update it.
        return customFieldsSecurity.getPermittedProjectCustomFieldSet(
            xdLoggedInUser,
            Security.CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED
        ).contains(this.xdEntity) || canUpdate()
    }

    override fun canUpdate(): Boolean {
        // With no project attached, update is allowed.
        return project?.canUpdate() ?: true
    }

    fun canUpdate(user: User): Boolean {
        // Checks another user against the project; needs a non-null project, or the !! throws.
        return project!!.xdEntity.isAccessible(Operation.UPDATE, user.xdEntity)
    }

    override fun assertUpdateAccess() {
        super.assertUpdateAccess()
        // Runs after the base permission check, so a caller without permission is refused by that
        // check before the job test.
        if (hasRunningJob) {
            throw LocalizedForbiddenException("CustomField.update_is_forbidden_while_has_running_jobs")
        }
    }

    private inner class CustomFieldConditionChildWrapper : ChildWrapper<ProjectCustomField, CustomFieldCondition>(
        CustomFieldCondition::class.java,
        CustomFieldCondition::parent
    ) {
        override fun getValue(thisRef: ProjectCustomField, property: KProperty<*>): CustomFieldCondition? {
            // The stored child is wrapped through customFieldConditionWrapper; a missing child
            // stays null.
            return getRawValue(property, thisRef)?.let { customFieldConditionWrapper.wrap(it) }
        }
    }
}
