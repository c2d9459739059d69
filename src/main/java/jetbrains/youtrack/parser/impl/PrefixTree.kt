/*
 * Stores values at the trie node that a key's characters lead to. Position walks from the root,
 * and WildcardPrefixCollection reuses the same trie with a wildcard Position.
 * FilteredPrefixCollection passes writes to its inner collection and filters what it reads, while
 * EmptyPrefixIterable stands in when no tree exists. Reads are lazy sequences over concurrent maps
 * and lists, so a reader may see values added while it walks.
 */
package jetbrains.youtrack.parser.impl

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.IPrefixTreeNode
import jetbrains.youtrack.parser.api.IdentityPrefixCollection
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterator
import jetbrains.youtrack.parser.api.ValidatableTreeValue
import jetbrains.youtrack.parser.api.filterWith

/**
 * A trie of keys to values. Readers walk it while installers change it, so nodes and value lists
 * are concurrent collections. A [validityAware] tree gives no value that is no longer valid.
 */
open class PrefixTree<T>(private val validityAware: Boolean = false) : IdentityPrefixCollection<T> {

    /**
     * One child per next character; values are those whose key ends exactly here.
     */
    class Node<T> : IPrefixTreeNode {
        val children = ConcurrentHashMap<Char, Node<T>>()
        val values = CopyOnWriteArrayList<T>()

        /**
         * Depth-first and lazy, with this node first.
         */
        fun subtree(): Sequence<Node<T>> = sequenceOf(this) + children.values.asSequence().flatMap { it.subtree() }
    }

    private val root = Node<T>()

    /**
     * Walks the whole trie on each call and counts the root, so an empty tree gives 1.
     */
    override val nodesCount: Int get() = root.subtree().count()

    /**
     * Characters are used as given, with no lower-casing. An empty key stores the value at the
     * root.
     */
    override fun addValue(key: CharIterable, value: T): IPrefixTreeNode {
        var node = root
        for (c in key) {
            // computeIfAbsent lets concurrent installers on one path share the child node instead
            // of replacing it.
            node = node.children.computeIfAbsent(c) { Node() }
        }
        // A value equal to one already at this node is not added twice.
        node.values.addIfAbsent(value)
        return node
    }

    /**
     * Normalised first, e.g. " Fixed  In " becomes "fixed in".
     */
    override fun addValue(key: CharSequence, value: T): IPrefixTreeNode = addValue(KeyChars(CharIterableFactoryImpl.keyOf(key)), value)

    /**
     * A missing path creates no node. Nodes are never pruned, even when they are left empty.
     */
    override fun removeValues(key: CharIterable, predicate: IPredicate?): Iterable<T> {
        var node = root
        for (c in key) {
            node = node.children[c] ?: return emptyList()
        }
        // A null predicate takes every value at this node; values of descendant nodes stay.
        val removed = node.values.filter { predicate == null || predicate.matches(it) }
        node.values.removeAll(removed)
        return removed
    }

    /**
     * Each call starts a fresh position at the root.
     */
    override fun prefixIterator(): PrefixIterator<T> = Position(listOf(root), false)

    /**
     * Iterates with '*' standing for any characters.
     */
    fun wildcardIterator(): PrefixIterator<T> = Position(listOf(root), true)

    /**
     * Outside validity-aware trees every value passes. Inside them, only a ValidatableTreeValue
     * whose isValid() returns false is dropped.
     */
    private fun isValid(value: T): Boolean = !validityAware || (value as? ValidatableTreeValue)?.isValid() != false

    /**
     * The nodes reached by the characters read so far; more than one once a wildcard was read.
     */
    private inner class Position(private var nodes: List<Node<T>>, private val wildcards: Boolean) : PrefixIterator<T> {
        /**
         * Stops at the first character with no node and returns false. The empty node list then
         * makes every later move fail too.
         */
        override fun move(step: CharIterable): Boolean {
            for (c in step) {
                nodes = if (wildcards && c == '*') {
                    // '*' stands for zero or more characters: every node at or below the current
                    // ones. Example "*tag": '*' gives all nodes, then "tag" follows from each,
                    // finding "mytag".
                    nodes.asSequence().flatMap { it.subtree() }.distinct().toList()
                } else {
                    // Without wildcards '*' is an ordinary character.
                    nodes.mapNotNull { it.children[c] }
                }
                if (nodes.isEmpty()) {
                    return false
                }
            }
            return true
        }

        /**
         * distinct is needed because wildcard positions can hold the same value at several nodes.
         */
        override fun getValues(predicate: IPredicate?): Sequence<T> =
                nodes.asSequence().flatMap { it.values.asSequence() }.distinct().filter { isValid(it) }.filterWith(predicate)

        /**
         * Nodes are deduplicated because wildcard subtrees overlap, and values are deduplicated
         * because one value may sit under several keys.
         */
        override fun getDescendantValues(predicate: IPredicate?): Sequence<T> =
                nodes.asSequence().flatMap { it.subtree() }.distinct().flatMap { it.values.asSequence() }.distinct()
                        .filter { isValid(it) }.filterWith(predicate)
    }
}

/**
 * A tree whose keys may be matched with '*' for any characters, e.g. "proj*" or "*tag".
 */
class WildcardPrefixCollection<T>(private val tree: PrefixTree<T>) : IdentityPrefixCollection<T> by tree {
    /**
     * Adds, removes and counts go to the same tree; only iteration sees wildcards.
     */
    override fun prefixIterator(): PrefixIterator<T> = tree.wildcardIterator()
}

/**
 * The values of [tree] that [accepts] lets through; values are put in and taken out of [tree].
 */
class FilteredPrefixCollection<T>(private val tree: PrefixIterable<T>, private val accepts: (T) -> Boolean) : IdentityPrefixCollection<T> {
    /**
     * A read-only inner tree reports 0.
     */
    override val nodesCount: Int get() = (tree as? IdentityPrefixCollection<T>)?.nodesCount ?: 0

    /**
     * Writes bypass accepts, so a rejected value can be stored yet never read back through this
     * view.
     */
    override fun addValue(key: CharIterable, value: T): IPrefixTreeNode = writable().addValue(key, value)

    override fun addValue(key: CharSequence, value: T): IPrefixTreeNode = writable().addValue(key, value)

    override fun removeValues(key: CharIterable, predicate: IPredicate?): Iterable<T> = writable().removeValues(key, predicate)

    private fun writable(): IdentityPrefixCollection<T> =
            tree as? IdentityPrefixCollection<T> ?: throw UnsupportedOperationException("The tree is read-only")

    override fun prefixIterator(): PrefixIterator<T> {
        val iterator = tree.prefixIterator()
        return object : PrefixIterator<T> {
            override fun move(step: CharIterable): Boolean = iterator.move(step)

            // accepts applies after the inner predicate.
            override fun getValues(predicate: IPredicate?): Sequence<T> = iterator.getValues(predicate).filter(accepts)

            override fun getDescendantValues(predicate: IPredicate?): Sequence<T> = iterator.getDescendantValues(predicate).filter(accepts)
        }
    }
}

/**
 * The tree of a key no tree was put for: no key goes anywhere.
 */
class EmptyPrefixIterable<T> : PrefixIterable<T> {
    /**
     * move always fails, so no value is ever reached.
     */
    override fun prefixIterator(): PrefixIterator<T> = object : PrefixIterator<T> {
        override fun move(step: CharIterable): Boolean = false

        override fun getValues(predicate: IPredicate?): Sequence<T> = emptySequence()

        override fun getDescendantValues(predicate: IPredicate?): Sequence<T> = emptySequence()
    }
}
