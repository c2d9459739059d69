/*
 * Registers three trees of the query language. It registers an empty tree under the category key,
 * which is not looked up but is suggested normally, and an empty tree under the custom key, which
 * is looked up and suggested normally. It also registers a read-only tree whose only key is "*",
 * holding a single open-range value, with both locations NONE. The first two trees get no keys
 * here; any keys must be put in through the trees later.
 */
package jetbrains.youtrack.parser.impl

import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.charisma.parser.CategoryTreeKey
import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.parser.CustomTreeKey
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.parser.api.PrefixIterableKey
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Adds the trees of the language itself: the names of fields, the keywords of no field, and the
 * open bound "*" of ranges.
 */
@Component
class EngineTreeCreator : IPrefixTreeCreator {

    /**
     * PrefixTreesImpl.init runs creators in ascending ordinal, so these trees are put before those
     * of any creator with a higher ordinal. A later put under the same key replaces the entry.
     */
    override val ordinal: Int = 0

    /**
     * Injected by Spring; it must be set before addPrefixTreeTo runs.
     */
    @Autowired
    lateinit var categoryTreeKey: CategoryTreeKey

    @Autowired
    lateinit var customTreeKey: CustomTreeKey

    @Suppress("UNCHECKED_CAST")
    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        trees.putTree(categoryTreeKey, PrefixTree<BaseFieldNode<*>>(), TreeKeyLocation.NONE, TreeKeyLocation.NORMAL, null)
        trees.putTree(customTreeKey, PrefixTree<Any>(), TreeKeyLocation.NORMAL, TreeKeyLocation.NORMAL, null)
        // addValue with a CharSequence goes through keyOf, so "*" is stored as one '*' child of
        // the root. This is a plain PrefixTree, so '*' is matched as a literal character, not as a
        // wildcard.
        val openRange = PrefixTree<OpenRangeFieldValue>().apply { addValue("*", OpenRangeFieldValue()) }
        // The key is fetched by bean name each time this runs, and the cast to its value type is
        // unchecked.
        trees.putReadOnlyTree(ServiceLocator.getBean("openRangeTreeKey") as PrefixIterableKey<OpenRangeFieldValue>, openRange,
                TreeKeyLocation.NONE, TreeKeyLocation.NONE, null)
    }
}
