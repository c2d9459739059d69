/*
 * Gives build bundle elements their own sort order; leading and moved only return the base values,
 * and either constructor argument may be null.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle

open class BuildElementsOrder(bundle: BuildBundle? = null, xdBundle: XdBuildsBundle? = null) : BundleSortOrder<BuildBundleElement>(bundle, xdBundle) {

    override val leading get() = super.leading

    override val moved get() = super.moved

}
