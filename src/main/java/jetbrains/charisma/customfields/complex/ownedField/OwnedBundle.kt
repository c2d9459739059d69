/*
 * Exposes an owned-field bundle over REST. Its values are the elements linked through "children",
 * each of which points back through its bundle. They are served by a bundle elements resource with
 * no security filter, and the sort order is built from the stored bundle.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.complex.common.BaseBundle
import jetbrains.charisma.customfields.complex.common.BundleElementsResourceFactory
import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.bidir_many

/**
 * A bundle of owned values.
 */
@RestPublic
open class OwnedBundle : BaseBundle<OwnedBundleElement>() {
    override val xdEntity: XdOwnedFieldBundle by entityDelegate()

    override var values: Collection<OwnedBundleElement> by bidir_many(OwnedBundleElement::class.java, OwnedBundleElement::bundle)
            .by("children")
            .resource(BundleElementsResourceFactory(OwnedBundleElement::class.java))
            .filter(noopSecurityFilter())

    /**
     * A new order object on each access, over this bundle and its stored entity.
     */
    override val sortOrder: BundleSortOrder<OwnedBundleElement>
        get() = BundleSortOrder(this, xdEntity)
}
