package jetbrains.youtrack.api.parser

import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixCollection
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterableKey
import java.util.Comparator

/**
 * The prefix trees of the keywords of the query language, by key.
 */
interface IPrefixTrees {
    /**
     * Adds the trees of the [IPrefixTreeCreator]s and fills them by the [IPrefixTreeInstaller]s.
     */
    fun init()

    /**
     * Whether [init] has run, so that changes go into the trees.
     */
    fun isInited(): Boolean

    /**
     * Runs [reader] on the tree of [key].
     */
    fun <T, R> read(key: PrefixIterableKey<out T>, reader: (PrefixIterable<T>) -> R): R

    fun <V> putPrefix(key: PrefixCollectionKey<in V, *>, prefix: CharIterable, value: V)

    /**
     * Takes the values that the predicate accepts out from under [prefix].
     */
    fun removePrefixes(key: PrefixIterableKey<*>, prefix: CharIterable, predicate: IPredicate?)

    /**
     * Adds a tree that values are put in; [comparator] orders values found together, when given.
     */
    fun <V, T> putTree(key: PrefixCollectionKey<V, T>, tree: PrefixCollection<V, T>, lookupLocation: TreeKeyLocation, suggestLocation: TreeKeyLocation, comparator: Comparator<in T>?)

    /**
     * Adds a tree whose values are computed, e.g. numbers.
     */
    fun <T> putReadOnlyTree(key: PrefixIterableKey<T>, tree: PrefixIterable<T>, lookupLocation: TreeKeyLocation, suggestLocation: TreeKeyLocation, comparator: Comparator<in T>?)
}
