/*
 * Exposes a single value of a custom field bundle over REST as a wrapper around an XdField entity,
 * with a persisted name, description, ordinal, archived flag and color. Removal goes through a
 * silent background job keyed by the wrapped entity, and hasRunningJob reports on that same job.
 * The job deletes every usage, flushes, then deletes the element itself. Access and update checks
 * defer to the owning bundle, and the companion picks the concrete subclass from the store
 * entity's type.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.build.BuildBundleElement
import jetbrains.charisma.customfields.complex.enumeration.EnumBundleElement
import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleElement
import jetbrains.charisma.customfields.complex.state.StateBundleElement
import jetbrains.charisma.customfields.complex.version.VersionBundleElement
import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.customfields.FieldColorDelegate
import jetbrains.charisma.persistence.customfields.FieldStyle
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.childSecurityFilter
import jetbrains.gap.resource.components.impl.delegate.IterableValueResourceFactory
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.gap.resource.metadata.string_required
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.assertReadOnly
import jetbrains.youtrack.api.rest.RestPublic
import kotlinx.dnq.XdEntity

@RestPublic
abstract class BundleElement : DatabaseEntity() {

    override val xdEntity: XdField by entityDelegate()

    open val bundle: Bundle? = null

    var name: String by string_required()

    var description: String? by string()

    var ordinal: Int by integer()

    var color: FieldStyle by delegate { FieldColorDelegate("colorIndex") }

    /**
     * Usages are looked up by bundleElementUsagesProvider each time the property is read, then
     * exposed as an iterable resource filtered by the child security filter.
     */
    @property:RestInternal
    open val usages: Iterable<BundleElementUsage> by readOnlyDelegate { bundleElementUsagesProvider.getBundleElementUsages(this) }
            .resource(IterableValueResourceFactory())
            .filter(childSecurityFilter())

    var archived: Boolean by boolean()

    // Removal runs as a silent background job bound to this element's entity
    fun removeBundleElement() {
        assertReadOnly()
        val user = (XdCustomFieldsUser.get() as XdUser)
        // The job is registered against xdEntity, so hasRunningJob below reports it for this
        // element until it finishes.
        userActionJobContainer.submitOrReplaceSilentJob(user, "Remove custom field bundle value", arrayOf<XdEntity>(xdEntity)) {
            doRemoveBundleElement()
        }
    }

    open val hasRunningJob: Boolean get() = userActionJobContainer.hasUnfinishedJobs(xdEntity)

    fun doRemoveBundleElement() {
        usages.forEach {
            it.remove()
        }
        // The usages are flushed before the element is deleted, so their removal is stored first.
        // The second flush stores the deletion itself.
        flush()
        xdEntity.delete()
        flush()
    }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(that, BundleElement::name)
        apply(that, BundleElement::description)
        apply(that, BundleElement::ordinal)
        apply(that, BundleElement::archived)
        // Color is the only field copied with a callback, and that callback saves the copied
        // style's color.
        apply(that, BundleElement::color) { it.color.save() }
    }

    /**
     * With no bundle, null != false gives true, so access is granted. Only an explicit false from
     * the bundle denies it, and canUpdate follows the same rule.
     */
    override fun canAccess(): Boolean = bundle?.canAccess() != false

    override fun canUpdate(): Boolean = bundle?.canUpdate() != false

    companion object {
        fun wrap(entity: jetbrains.exodus.entitystore.Entity): BundleElement {
            // The store type selects the subclass, for example "State" wraps as
            // StateBundleElement. Any unlisted type throws IllegalArgumentException with a
            // localized message.
            val entityClass = when (entity.type) {
                "EnumField" -> EnumBundleElement::class
                "Build" -> BuildBundleElement::class
                "State" -> StateBundleElement::class
                "ProjectVersion" -> VersionBundleElement::class
                "OwnedField" -> OwnedBundleElement::class
                else -> throw IllegalArgumentException(Localization.unrecognizedBundleElementType(entity.type))
            }

            return XodusDatabase.wrap(entityClass, entity)
        }
    }
}
