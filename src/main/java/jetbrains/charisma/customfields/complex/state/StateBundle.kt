/*
 * Exposes a bundle of states over REST, backed by an `XdStatesBundle`. Its elements come through
 * the bidirectional `children` link, and their order comes from `StateElementsOrder`.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.complex.common.BaseBundle
import jetbrains.charisma.customfields.complex.common.BundleElementsResourceFactory
import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdStatesBundle
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.bidir_many

/**
 * A bundle of states.
 */
@RestPublic
open class StateBundle : BaseBundle<StateBundleElement>() {
    override val xdEntity: XdStatesBundle by entityDelegate()

    /**
     * Each element links back through `StateBundleElement::bundle`. Elements are served by
     * `BundleElementsResourceFactory`, and `noopSecurityFilter` is applied to them.
     */
    override var values: Collection<StateBundleElement> by bidir_many(StateBundleElement::class.java, StateBundleElement::bundle)
            .by("children")
            .resource(BundleElementsResourceFactory(StateBundleElement::class.java))
            .filter(noopSecurityFilter())

    /**
     * Builds a new order object over this bundle and its entity on every read.
     */
    override val sortOrder: BundleSortOrder<StateBundleElement>
        get() = StateElementsOrder(this, xdEntity)
}
