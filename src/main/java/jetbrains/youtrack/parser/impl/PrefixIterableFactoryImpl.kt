/*
 * Hands out PrefixTree for every kind of collection it is asked for. The validity-aware kind
 * differs only by dropping invalid values on read, and a wildcard collection may wrap only a
 * PrefixTree.
 */
package jetbrains.youtrack.parser.impl

import jetbrains.youtrack.parser.api.IdentityPrefixCollection
import jetbrains.youtrack.parser.api.PrefixIterableFactory
import org.springframework.stereotype.Component

@Component("prefixIterableFactory")
class PrefixIterableFactoryImpl : PrefixIterableFactory {

    override fun <T> createPrefixTree(): IdentityPrefixCollection<T> = PrefixTree()

    override fun <T> createPrefixTreeExtension(): IdentityPrefixCollection<T> = PrefixTree()

    override fun <T> createValidityAwareTree(): IdentityPrefixCollection<T> = PrefixTree(validityAware = true)

    /**
     * The wrapper shares the trie, so adds through it land in the same tree. A
     * WildcardPrefixCollection is not a PrefixTree, so it cannot be wrapped again.
     */
    override fun <T> createWildcardPrefixCollection(tree: IdentityPrefixCollection<T>): IdentityPrefixCollection<T> =
            WildcardPrefixCollection(tree as? PrefixTree<T> ?: throw IllegalArgumentException("Only trees of this factory take wildcards"))
}
