/*
 * REST view of a custom field prototype. Simple properties map to the stored
 * XdCustomFieldPrototype, while the type, defaults, project instances, bundles and usage counts
 * are computed from it on read. updateFrom copies the editable settings and changes the stored
 * type only when a different one is posted. It then hands posted defaults to the existing defaults
 * entity. Reading is open to users with any of three permissions, while updating needs
 * UPDATE_PROJECT.
 */
package jetbrains.charisma.customfields.rest

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.long_nullable
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.components.impl.delegate.IterableValueResourceFactory
import jetbrains.gap.resource.components.impl.delegate.SingleValueResourceFactory
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.gap.resource.metadata.ReadOnlyDelegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.RestInternal
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.size
import jetbrains.youtrack.gaprest.db.DatabaseEntity

/**
 * A custom field (its prototype): its name, type and settings shared by all projects, the project
 * fields it has and the defaults those start with.
 */
@RestPublic
open class CustomField : DatabaseEntity() {
    override val xdEntity: XdCustomFieldPrototype by entityDelegate()

    var name: String? by string()

    var localizedName: String? by string()

    /**
     * The type of the field's values; given by id when a field is created.
     */
    var fieldType: FieldType by nullableDelegate {
        // Reads wrap the stored type. An incoming value is used only by updateFrom, which looks
        // the type up by its id.
        ReadOnlyDelegate<CustomField, FieldType>(simple()) { FieldType(xdEntity.type) }
    }

    var isAutoAttached: Boolean by boolean().by("autoAttached")

    var isDisplayedInIssueList: Boolean by boolean().by("defaultVisibility")

    var ordinal: Int by integer()

    var aliases: String? by string()

    /**
     * The settings a project field of this field starts with.
     */
    var fieldDefaults: CustomFieldDefaults by nullableDelegate {
        ReadOnlyDelegate<CustomField, CustomFieldDefaults>(simple()) {
            // The defaults are wrapped by the type-aware handler of this field's type, so the
            // class of the result follows the field type.
            bundleTypeAwareCollection.getTypeAware(customFieldType).wrapDefaults(xdEntity.defaults.entity)
        }.resource(SingleValueResourceFactory())
    }

    /**
     * Both flags come from the defaults, so they show what new project fields start with, not the
     * setting of any one project.
     */
    val canBeEmpty: Boolean by readOnlyDelegate { fieldDefaults.canBeEmpty }

    val isPublic: Boolean by readOnlyDelegate { fieldDefaults.isPublic }

    val isUpdateable: Boolean by readOnlyDelegate { canUpdate() }

    val hasRunningJob: Boolean by readOnlyDelegate { userActionJobContainer.hasUnfinishedJobs(xdEntity) }

    val created: Long? by long_nullable()

    val modified: Long? by long_nullable()

    /**
     * The fields of this field in projects.
     */
    val instances: Collection<ProjectCustomField> by readOnlyDelegate(IterableValueResourceFactory()) {
        xdEntity.instances.asSequence().map { it.entity.wrapProjectField() }.toList()
    }

    /**
     * The field-to-values pairs, one per project field.
     */
    @RestInternal
    val pairs: Collection<ProjectCustomField> by readOnlyDelegate(IterableValueResourceFactory()) { instances }

    /**
     * The bundles the project fields of this field take their values from.
     */
    val bundles: Collection<Bundle> by readOnlyDelegate(IterableValueResourceFactory()) {
        // Project fields without a bundle are skipped, and distinct removes repeats by Bundle
        // equality. So a bundle that several project fields share is listed once when its wrappers
        // are equal.
        xdEntity.instances.asSequence().mapNotNull { it.bundle?.entity?.let { bundle -> Bundle.wrap(bundle) } }.distinct().toList()
    }

    val usageCount: Int by readOnlyDelegate { xdEntity.instances.size() }

    @get:JsonIgnore
    val usages: Iterable<CustomFieldUsage>
        get() = customFieldUsagesProvider.getCustomFieldUsages(this)

    /**
     * Unlike usageCount, which counts project fields only, this counts every usage the usages
     * provider reports, and it calls the provider to get them.
     */
    val numUsages: Int by readOnlyDelegate { usages.count() }

    @get:JsonIgnore
    val customFieldType: CustomFieldType<*, *>
        get() = xdEntity.type

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // The cast lets the code below read that.fieldType and that.fieldDefaults. An argument
        // that is not a CustomField throws ClassCastException.
        that as CustomField
        apply(that, CustomField::name)
        apply(that, CustomField::localizedName)
        apply(that, CustomField::ordinal)
        apply(that, CustomField::aliases)
        apply(that, CustomField::isAutoAttached)
        apply(that, CustomField::isDisplayedInIssueList)
        if (that.provides(CustomField::fieldType)) {
            // The type is looked up by the posted id, and changeType runs only when it differs. So
            // posting the current type again changes nothing.
            val type = customFieldTypesManager.getType(that.fieldType.id)
            if (type != customFieldType) xdEntity.changeType(type)
        }
        if (that.provides(CustomField::fieldDefaults)) {
            // Posted defaults are merged into the existing defaults entity through its own
            // updateFrom rather than replacing it.
            fieldDefaults.updateFrom(that.fieldDefaults)
        }
    }

    override fun canAccess(): Boolean = xdLoggedInUser.let {
        it.hasPermission(Permission.READ_ISSUE) || it.hasPermission(Permission.UPDATE_PROJECT) || it.hasPermission(Permission.ADMIN_READ_APP)
    }

    override fun canUpdate(): Boolean = xdLoggedInUser.hasPermission(Permission.UPDATE_PROJECT)
}
