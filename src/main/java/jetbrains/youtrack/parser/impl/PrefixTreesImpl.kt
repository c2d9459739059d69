/*
 * Keeps the keyword trees by key and fills them at startup: init runs the creators, then the
 * installers, then marks the trees ready. tree and read resolve a key through its lookup key and
 * let the requesting key wrap the stored tree, or an empty tree when none is stored. putPrefix and
 * removePrefixes change the stored collection directly. The map is concurrent, so lookups may run
 * while installers fill it.
 */
package jetbrains.youtrack.parser.impl

import java.util.Comparator
import java.util.concurrent.ConcurrentHashMap
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixCollection
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterableKey
import mu.KLogging
import org.springframework.stereotype.Component

/**
 * The keyword trees by key. [init] has the [IPrefixTreeCreator] beans add the trees and then the
 * [IPrefixTreeInstaller] beans fill them, each in the order of their ordinals.
 */
@Component("prefixTrees")
class PrefixTreesImpl : IPrefixTrees {

    /**
     * key is the key the tree was put under.
     */
    class Entry(val key: PrefixIterableKey<*>, val tree: PrefixIterable<*>, val lookupLocation: TreeKeyLocation,
                val suggestLocation: TreeKeyLocation, val comparator: Comparator<Any?>?)

    /**
     * Keyed by the key passed to put, while reads go through getLookupKey, so a key whose lookup
     * key is another key shares that key's entry.
     */
    private val trees = ConcurrentHashMap<PrefixIterableKey<*>, Entry>()

    /**
     * Volatile, so a thread that sees true also sees what the creators and installers wrote before
     * it.
     */
    @Volatile
    private var inited = false

    /**
     * The trees, highest lookup location first.
     */
    val entries: List<Entry> get() = trees.values.sortedByDescending { it.lookupLocation }

    override fun init() {
        // Creators are sorted by ascending ordinal. Their exceptions are not caught, so a failing
        // creator ends init with inited still false.
        ServiceLocator.getBeansOfType(IPrefixTreeCreator::class.java).values.sortedBy { it.ordinal }.forEach {
            logger.debug { "Adding prefix trees of ${it.javaClass.name}" }
            it.addPrefixTreeTo(this)
        }
        // Installers run only after every creator, so their putPrefix calls find the trees. A
        // failing installer is logged and the rest still run.
        ServiceLocator.getBeansOfType(IPrefixTreeInstaller::class.java).values.sortedBy { it.getOrdinal() }.forEach {
            logger.debug { "Installing keywords of ${it.javaClass.name}" }
            try {
                it.install()
            } catch (e: Exception) {
                logger.error(e) { "Keywords of ${it.javaClass.name} could not be installed" }
            }
        }
        // Set even when some installers failed.
        inited = true
        logger.info { "Prefix trees are ready: ${trees.size} trees" }
    }

    override fun isInited(): Boolean = inited

    @Suppress("UNCHECKED_CAST")
    fun <T> tree(key: PrefixIterableKey<out T>): PrefixIterable<T> {
        // The tree is found by the lookup key but wrapped by the requesting key, so a narrowing
        // key filters another key's tree.
        val lookupKey = key.getLookupKey() as PrefixIterableKey<T>
        // An unknown key yields an empty tree, never null.
        val tree = trees[lookupKey]?.tree as PrefixIterable<T>? ?: EmptyPrefixIterable()
        return (key as PrefixIterableKey<T>).wrap(tree)
    }

    /**
     * Null when no tree was put under the lookup key.
     */
    fun entry(key: PrefixIterableKey<*>): Entry? = trees[key.getLookupKey()]

    /**
     * reader gets the same wrapped tree that tree(key) returns.
     */
    override fun <T, R> read(key: PrefixIterableKey<out T>, reader: (PrefixIterable<T>) -> R): R = reader(tree(key))

    /**
     * The value goes into the lookup key's stored tree, so the requesting key's wrap does not
     * apply to writes.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <V> putPrefix(key: PrefixCollectionKey<in V, *>, prefix: CharIterable, value: V) {
        // Before init no tree is there; the installers put the keywords in when it runs.
        val tree = trees[key.getLookupKey()]?.tree ?: return logger.debug { "No prefix tree for ${key.javaClass.name} yet" }
        (tree as PrefixCollection<V, *>).addValue(prefix, value)
    }

    /**
     * Nothing happens when no tree is stored or the stored tree is not a PrefixCollection; the
     * removed values are discarded.
     */
    @Suppress("UNCHECKED_CAST")
    override fun removePrefixes(key: PrefixIterableKey<*>, prefix: CharIterable, predicate: IPredicate?) {
        (trees[key.getLookupKey()]?.tree as? PrefixCollection<Any?, *>)?.removeValues(prefix, predicate)
    }

    /**
     * Same storage as putReadOnlyTree; only the parameter types differ.
     */
    override fun <V, T> putTree(key: PrefixCollectionKey<V, T>, tree: PrefixCollection<V, T>, lookupLocation: TreeKeyLocation, suggestLocation: TreeKeyLocation, comparator: Comparator<in T>?) {
        put(key, tree, lookupLocation, suggestLocation, comparator)
    }

    override fun <T> putReadOnlyTree(key: PrefixIterableKey<T>, tree: PrefixIterable<T>, lookupLocation: TreeKeyLocation, suggestLocation: TreeKeyLocation, comparator: Comparator<in T>?) {
        put(key, tree, lookupLocation, suggestLocation, comparator)
    }

    @Suppress("UNCHECKED_CAST")
    private fun put(key: PrefixIterableKey<*>, tree: PrefixIterable<*>, lookupLocation: TreeKeyLocation, suggestLocation: TreeKeyLocation, comparator: Comparator<*>?) {
        // Replaces any entry already under this key. The comparator cast is unchecked.
        trees[key] = Entry(key, tree, lookupLocation, suggestLocation, comparator as Comparator<Any?>?)
    }

    companion object : KLogging()
}
