/*
 * Parses a signed decimal integer one character at a time for the query parser and yields
 * IntegerFieldValue results carrying the integer description. Each parse gets a fresh iterator
 * from prefixIterator, and that iterator keeps the digits, the sign and a finished flag across
 * move calls. Once a non-digit character has been seen, the iterator stays finished and yields
 * nothing. Values come from the inherited getValues and getDescendantValues overloads that take an
 * Int, then the predicate filters them.
 */
package jetbrains.charisma.customfields.simple.integer

import jetbrains.charisma.customfields.Localization
import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.CharIterator
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterator
import jetbrains.youtrack.parser.api.filterWith

open class SignedIntegerPrefixIterable : IntegerPrefixIterable<IntegerFieldValue>() {

    override fun prefixIterator(): PrefixIterator<IntegerFieldValue> {
        return SignedIntegerPrefixIterator()
    }

    override fun getValue(number: Int): IntegerFieldValue {
        return IntegerFieldValue(number, Localization.intDescription());
    }

    inner class SignedIntegerPrefixIterator : PrefixIterator<IntegerFieldValue> {
        private var number: Int = 0
        private var negative: Boolean = false
        private var finished: Boolean = false
        /**
         * Cleared by the first digit or minus, so a minus after a digit, as in "4-", ends the
         * number.
         */
        private var minusAllowed: Boolean = true

        // Accepts digits with an optional leading minus; any other char ends the number.
        override fun move(step: CharIterable): Boolean {
            if (finished)
                return false

            val i: CharIterator = step.iterator()
            while (i.hasNext()) {
                val c = i.next()
                if (c >= '0' && c <= '9') {
                    // Feeding "-", "4", "2" gives negative = true and number 0 → 4 → 42, so value
                    // is -42.
                    number = number * 10 + (c - '0')
                    minusAllowed = false
                } else if (minusAllowed && c == '-') {
                    negative = true
                    minusAllowed = false
                } else {
                    finished = true
                    return false
                }
            }

            return true
        }

        private val value: Int
            get() = if (negative) -number else number

        override fun getValues(predicate: IPredicate?): Sequence<IntegerFieldValue> {
            // An iterator that has hit a non-numeric character yields no values, even if it read
            // digits before it.
            if (finished || !matches(predicate)) {
                return emptySequence()
            }
            return getValues(value).filterWith(predicate);
        }

        override fun getDescendantValues(predicate: IPredicate?): Sequence<IntegerFieldValue> {
            if (finished || !matches(predicate)) {
                return emptySequence()
            }
            return getDescendantValues(value).filterWith(predicate);
        }
    }
}
