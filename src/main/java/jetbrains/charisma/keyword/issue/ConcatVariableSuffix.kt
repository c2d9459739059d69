/*
 * Chains a prefix tree of keys to variable suffixes: each tree value is itself a PrefixIterable,
 * and a lookup matches characters against the tree keys until it reaches a node holding such a
 * value, then passes the remaining characters to that suffix. Adding and removing entries goes
 * straight to the inner identity tree. prefixIterator hands out a new stateful iterator that only
 * moves forward, from tree parsing to suffix parsing to finished.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.charisma.keyword.charIterableFactory
import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.IPrefixTreeNode
import jetbrains.youtrack.parser.api.IdentityPrefixCollection
import jetbrains.youtrack.parser.api.PrefixCollection
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterator

class ConcatVariableSuffix<T> : PrefixCollection<PrefixIterable<T>, T> {
    /**
     * Single store for all entries; nodesCount, addValue and removeValues read or change it
     * directly.
     */
    private val prefixTree: IdentityPrefixCollection<PrefixIterable<T>> = prefixIterableFactory.createPrefixTree<PrefixIterable<T>>()
    val nodesCount: Int
        get() = prefixTree.nodesCount

    override fun prefixIterator(): PrefixIterator<T> = PrefixIteratorImpl(this)

    override fun addValue(key: CharIterable, value: PrefixIterable<T>): IPrefixTreeNode = prefixTree.addValue(key, value)

    override fun addValue(key: CharSequence, value: PrefixIterable<T>): IPrefixTreeNode = addValue(charIterableFactory.createCharSequenceIterable(key), value)

    override fun removeValues(key: CharIterable, predicate: IPredicate?): Iterable<PrefixIterable<T>> = prefixTree.removeValues(key, predicate)


    // Walks the prefix tree until a suffix iterable is found, then continues inside that suffix
    private class PrefixIteratorImpl<S>(concat: ConcatVariableSuffix<S>) : PrefixIterator<S> {
        private val treeIterator: PrefixIterator<PrefixIterable<S>>
        private var suffixIterator: PrefixIterator<S>? = null
        private var state = PARSING_TREE

        init {
            this.treeIterator = concat.prefixTree.prefixIterator()
        }

        override fun move(step: CharIterable): Boolean {
            val i = step.iterator()
            while (i.hasNext()) {
                when (state) {
                    PARSING_TREE -> {
                        // Values are checked before a character is taken, so on finding a suffix
                        // the loop switches state without calling next, and that character goes to
                        // the suffix on the next pass. For key ABC- and step ABC-12, the tree
                        // consumes ABC-, then on '1' the switch happens and '1' and '2' feed the
                        // suffix; only the first value is used.
                        val values = treeIterator.getValues(null)
                        val suffixIterable = values.firstOrNull()
                        if (suffixIterable != null) {
                            state = PARSING_SUFFIX
                            this.suffixIterator = suffixIterable.prefixIterator()
                        } else if (!treeIterator.move(charIterableFactory.createSingletonCharIterable(i.next()))) {
                            state = FINISHED
                            return false
                        }
                    }
                    // The non-null assertion holds because PARSING_SUFFIX is only set right after
                    // suffixIterator is assigned.
                    PARSING_SUFFIX -> if (!suffixIterator!!.move(charIterableFactory.createSingletonCharIterable(i.next()))) {
                        state = FINISHED
                        return false
                    }
                    FINISHED -> return false
                    else -> return false
                }
            }

            // Reached once every character is consumed, including for an empty step; a suffix met
            // exactly at the end is entered only on the next character, so getValues stays empty
            // until then.
            return true
        }

        override fun getValues(predicate: IPredicate?): Sequence<S> {
            return if (state == PARSING_SUFFIX) suffixIterator!!.getValues(predicate) else emptySequence()
        }

        override fun getDescendantValues(predicate: IPredicate?): Sequence<S> {
            return when (state) {
                PARSING_TREE -> {
                    // The tree lookup gets a null predicate and each descendant suffix starts from
                    // its root, so the caller's predicate filters only suffix values.
                    val descendantValues = treeIterator.getDescendantValues(null)
                    descendantValues.flatMap { it.prefixIterator().getDescendantValues(predicate) }
                }
                PARSING_SUFFIX -> suffixIterator!!.getDescendantValues(predicate)
                else -> emptySequence()
            }
        }

        companion object {
            private const val PARSING_TREE = 0
            private const val PARSING_SUFFIX = 1
            private const val FINISHED = 2
        }
    }
}
