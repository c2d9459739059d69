package jetbrains.charisma.customfields.defaults

import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import jetbrains.youtrack.gaprest.db.util.find
import kotlinx.dnq.toXd

/**
 * The settings a new project field of a bundle type starts with: its [bundle] and the
 * [defaultValues] (elements of that bundle) new issues get.
 */
@RestPublic
abstract class BundleCustomFieldDefaults<B : Bundle, E : DatabaseEntity> : CustomFieldDefaults() {
    override val xdEntity: XdBundleCustomFieldDefaults by entityDelegate()

    abstract var bundle: B?

    abstract var defaultValues: Collection<E>

    /**
     * A new bundle alone moves the default values to the elements of the same names in it;
     * otherwise the given bundle and values are taken as they are.
     */
    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        @Suppress("UNCHECKED_CAST")
        that as BundleCustomFieldDefaults<B, E>
        if (that.provides(BundleCustomFieldDefaults<*, *>::bundle) && !that.provides(BundleCustomFieldDefaults<*, *>::defaultValues)) {
            xdEntity.updateBundle(that.bundle?.find()?.entity?.toXd<XdFieldBundle<*>>())
        } else {
            if (that.provides(BundleCustomFieldDefaults<*, *>::bundle)) {
                @Suppress("UNCHECKED_CAST")
                bundle = that.bundle?.find() as B?
            }
            applyCollection(this, that, BundleCustomFieldDefaults<B, E>::defaultValues) { it.defaultValues.map { value -> value.find() } }
        }
    }

    override fun clear() {
        super.clear()
        xdEntity.defaultValues.clear()
        xdEntity.bundle = null
    }

    companion object {
        /**
         * Serves the bundle of the defaults.
         */
        val baseBundleSubResource = ChildLinkResourceFactory()
    }
}
