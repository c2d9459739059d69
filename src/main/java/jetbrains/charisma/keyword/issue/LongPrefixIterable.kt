/*
 * Base for prefix trees keyed by a decimal number. Its iterator builds the number as digits arrive
 * and, when values are requested, asks the subclass for the values of that number. Subclasses must
 * override getValues, since getValue throws. They may also override matches to reject a predicate
 * before any lookup.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterator
import jetbrains.youtrack.parser.api.filterWith
import kotlin.sequences.Sequence
import kotlin.sequences.emptySequence
import kotlin.sequences.sequenceOf

abstract class LongPrefixIterable<T> : PrefixIterable<T> {

    fun getNodesCount() = 0

    override fun prefixIterator(): PrefixIterator<T> {
        return LongPrefixIterator()
    }

    /**
     * This always throws, so the default getValues fails unless a subclass overrides getValues.
     */
    fun getValue(number: Long): T {
        throw UnsupportedOperationException("getValue() or getValues() should be overriden")
    }

    open fun getValues(number: Long): Sequence<T> {
        return sequenceOf(getValue(number))
    }

    open fun getDescendantValues(number: Long) = getValues(number)

    open fun matches(predicate: IPredicate?): Boolean = true

    private inner class LongPrefixIterator : PrefixIterator<T> {
        private var number  = 0L
        private var finished = false

        /**
         * Moving with "4" and then "2" gives 42. A later "-" sets finished, after which every move
         * returns false and every value request returns an empty sequence.
         */
        override fun move(step: CharIterable): Boolean {
            if (finished) return false

            // Any non-digit character ends the number for good
            for (c in step) {
                if (c !in '0'..'9') {
                    finished = true
                    return false
                }
                number = number * 10 + (c - '0')
            }

            return true
        }

        /**
         * Values come back only while no non-digit has been seen and the outer matches accepts the
         * predicate, and filterWith then narrows them. With no digits yet, the number passed on is
         * 0.
         */
        override fun getValues(predicate: IPredicate?): Sequence<T> {
            return if (!finished && this@LongPrefixIterable.matches(predicate)) {
                this@LongPrefixIterable.getValues(number).filterWith(predicate)
            } else {
                emptySequence<T>()
            }
        }

        override fun getDescendantValues(predicate: IPredicate?): Sequence<T> {
            return if (!finished && this@LongPrefixIterable.matches(predicate)) {
                this@LongPrefixIterable.getDescendantValues(number).filterWith(predicate)
            } else {
                emptySequence<T>()
            }
        }
    }
}
