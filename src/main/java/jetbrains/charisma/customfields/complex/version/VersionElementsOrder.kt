package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle

/**
 * The order of the versions of a version bundle.
 */
open class VersionElementsOrder(bundle: VersionBundle? = null, xdBundle: XdProjectVersionsBundle? = null) : BundleSortOrder<VersionBundleElement>(bundle, xdBundle)
