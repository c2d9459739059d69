/*
 * Exposes a builds bundle as a REST resource whose values are build elements and whose order comes
 * from a build-specific sort order.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.complex.common.BaseBundle
import jetbrains.charisma.customfields.complex.common.BundleElementsResourceFactory
import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.bidir_many

import kotlinx.dnq.toXd

@RestPublic
open class BuildBundle : BaseBundle<BuildBundleElement>() {
    /**
     * The stored entity is converted to its typed form each time this is read.
     */
    override val xdEntity: XdBuildsBundle
        get() = entity.toXd()

    /**
     * Values are a two-way link stored as "children" and paired with each element's bundle
     * property, wrapped by BundleElementsResourceFactory and passed through noopSecurityFilter().
     */
    override var values: Collection<BuildBundleElement> by bidir_many(BuildBundleElement::bundle)
            .by("children")
            .resource(BundleElementsResourceFactory(BuildBundleElement::class.java))
            .filter(noopSecurityFilter())

    /**
     * A new BuildElementsOrder is made from this bundle and its entity on every read.
     */
    override val sortOrder: BundleSortOrder<BuildBundleElement> get() = BuildElementsOrder(this, xdEntity)
}
