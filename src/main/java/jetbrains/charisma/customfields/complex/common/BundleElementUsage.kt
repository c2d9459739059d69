package jetbrains.charisma.customfields.complex.common

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.metadata.DelegateProvider

/**
 * A use of a bundle element ([value]) that goes when the element is removed.
 */
abstract class BundleElementUsage(@get:JsonIgnore open val value: BundleElement? = null) : DelegateProvider<BundleElementUsage>() {
    /**
     * Removes this use of the element.
     */
    abstract fun remove()

    override fun canAccess(): Boolean = value?.canAccess() ?: true

    override fun canUpdate(): Boolean = value?.canUpdate() ?: true
}

/**
 * Finds the uses of bundle elements of one kind.
 */
interface BundleElementUsagesAnalyzer {
    fun getUsages(element: BundleElement): Iterable<BundleElementUsage>
}
