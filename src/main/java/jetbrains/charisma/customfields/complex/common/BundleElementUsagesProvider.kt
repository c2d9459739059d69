/*
 * Collects a bundle element's usages by asking each injected analyzer in turn and concatenating
 * their results, in collection order.
 */
package jetbrains.charisma.customfields.complex.common

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class BundleElementUsagesProvider {
    /**
     * Not required, so with no analyzer beans the empty default stays and every lookup returns an
     * empty list.
     */
    @Autowired(required = false)
    var analyzers: Collection<BundleElementUsagesAnalyzer> = listOf()

    fun getBundleElementUsages(element: BundleElement): Iterable<BundleElementUsage> {
        val result = arrayListOf<BundleElementUsage>()
        analyzers.forEach {
            result += it.getUsages(element)
        }
        return result
    }
}
