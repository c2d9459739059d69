/*
 * Exposes a project version bundle over REST, backed by an XdProjectVersionsBundle entity. Its
 * values are a two-way many-link to VersionBundleElement, whose bundle property points back to
 * this bundle. That link is mapped to the entity's "children" link with a no-op security filter.
 */
package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.complex.common.BaseBundle
import jetbrains.charisma.customfields.complex.common.BundleElementsResourceFactory
import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.bidir_many

@RestPublic
open class VersionBundle : BaseBundle<VersionBundleElement>() {

    override val xdEntity: XdProjectVersionsBundle by entityDelegate()

    override var values: Collection<VersionBundleElement> by bidir_many(VersionBundleElement::class.java, VersionBundleElement::bundle)
            .by("children")
            .resource(BundleElementsResourceFactory(VersionBundleElement::class.java))
            .filter(noopSecurityFilter())

    /**
     * A new VersionElementsOrder is built from this bundle and its entity on every read.
     */
    override val sortOrder: BundleSortOrder<VersionBundleElement>
        get() = VersionElementsOrder(this, xdEntity)
}
