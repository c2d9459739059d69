package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle

open class BuildElementsOrder(bundle: BuildBundle? = null, xdBundle: XdBuildsBundle? = null) : BundleSortOrder<BuildBundleElement>(bundle, xdBundle) {

    /**
     * Both overrides only call the base class, so ordering stays inherited.
     */
    override fun getLeading() = super.getLeading()

    override fun getMoved() = super.getMoved()

}
