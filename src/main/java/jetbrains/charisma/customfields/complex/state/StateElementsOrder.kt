/*
 * Specializes BundleSortOrder for state bundles, passing an optional StateBundle and
 * XdStatesBundle to it and retyping its leading and moved elements as StateBundleElement.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdStatesBundle

open class StateElementsOrder
/**
 * Both arguments default to null and reach the superclass unchanged.
 */
constructor(bundle: StateBundle? = null, xdBundle: XdStatesBundle? = null) : BundleSortOrder<StateBundleElement>(bundle, xdBundle) {
    // Both getters return the superclass result unchanged, typed as StateBundleElement.
    override val leading: StateBundleElement?
        get() = super.leading

    override val moved: StateBundleElement?
        get() = super.moved
}
