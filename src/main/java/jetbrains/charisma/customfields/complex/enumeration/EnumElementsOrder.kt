/*
 * Specializes the generic bundle sort order for enum bundle elements. It takes an enum bundle
 * wrapper, its persistent bundle, or neither, and passes both to the base.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle

@Suppress("LeakingThis")
open class EnumElementsOrder(bundle: EnumBundle? = null,
                             xdBundle: XdEnumFieldsBundle? = null) : BundleSortOrder<EnumBundleElement>(bundle, xdBundle) {
    /**
     * Both overrides only return the base values, re-declaring leading and moved on this open
     * type.
     */
    override val leading get() = super.leading
    override val moved get() = super.moved
}
