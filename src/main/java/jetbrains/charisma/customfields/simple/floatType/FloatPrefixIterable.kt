/*
 * Recognises an optionally signed decimal number one character at a time, such as -12.5 or .5, for
 * a prefix-parsing framework. Each call to prefixIterator creates a new inner iterator with its
 * own text buffer and state. move runs the characters through a five-state machine, and getValues
 * turns the buffer into a value through the subclass's getValue.
 */
package jetbrains.charisma.customfields.simple.floatType

import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterator
import jetbrains.youtrack.parser.api.filterWith

abstract class FloatPrefixIterable<T> : PrefixIterable<T> {
    companion object {
        /**
         * States of the iterator: each one names what the next character may be. FINISH means
         * matching has failed, and it is final.
         */
        const val DIGIT_OR_MINUS = 0
        const val DIGIT_AFTER_MINUS = 1
        const val DIGIT_OR_DOT = 2
        const val DIGIT_AFTER_DOT = 3
        const val FINISH = 4

        const val DECIMAL_SEPARATOR = '.'
    }

    open val nodesCount: Int
        get() = 0

    override fun prefixIterator(): PrefixIterator<T> {
        return FloatPrefixIterator()
    }

    /**
     * Builds the value for the text collected so far. The buffer passed in is the iterator's live
     * one, so it may hold an incomplete number such as "-" or "3.".
     */
    abstract fun getValue(number: StringBuilder): T

    fun getValues(number: StringBuilder): Sequence<T> {
        return sequenceOf(getValue(number))
    }

    private inner class FloatPrefixIterator : PrefixIterator<T> {
        private val number = StringBuilder()
        private var state = DIGIT_OR_MINUS

        /**
         * Offers a value in every state except FINISH, so unfinished text also reaches getValue.
         * The predicate is then applied to that one-element sequence.
         */
        override fun getValues(predicate: IPredicate?): Sequence<T> {
            return when (state) {
                FINISH -> emptySequence<T>()
                else -> this@FloatPrefixIterable.getValues(number).filterWith(predicate)
            }
        }

        override fun getDescendantValues(predicate: IPredicate?): Sequence<T> {
            return emptySequence<T>()
        }

        // Accepts an optionally signed decimal number; any other character stops matching for good.
        override fun move(step: CharIterable): Boolean {
            // Once an iterator has failed, it rejects further input without looking at it.
            if (state == FINISH) {
                return false
            }
            for (char in step) {
                when (state) {
                    // A leading dot goes straight to fraction digits, so ".5" is accepted. Tracing
                    // "-1.5": '-' goes to DIGIT_AFTER_MINUS, '1' to DIGIT_OR_DOT, '.' to
                    // DIGIT_AFTER_DOT, and '5' stays there.
                    DIGIT_OR_MINUS -> {
                        when {
                            char == '-' -> {
                                number.append(char)
                                state = DIGIT_AFTER_MINUS
                            }
                            char in '0' .. '9' -> {
                                number.append(char)
                                state = DIGIT_OR_DOT
                            }
                            DECIMAL_SEPARATOR == char -> {
                                number.append(char)
                                state = DIGIT_AFTER_DOT
                            }
                            else -> {
                                state = FINISH
                                return false
                            }
                        }
                    }
                    DIGIT_AFTER_MINUS -> {
                        if (char in '0' .. '9') {
                            number.append(char)
                            state = DIGIT_OR_DOT
                        } else {
                            state = FINISH
                            return false
                        }
                    }
                    DIGIT_OR_DOT -> {
                        when {
                            char in '0' .. '9' -> {
                                number.append(char)
                            }
                            DECIMAL_SEPARATOR == char -> {
                                number.append(char)
                                state = DIGIT_AFTER_DOT
                            }
                            else -> {
                                state = FINISH
                                return false
                            }
                        }
                    }
                    // Only digits may follow the dot. A second dot, as in "1.2.3", moves to
                    // FINISH, and the partial "1.2" is no longer offered.
                    DIGIT_AFTER_DOT -> {
                        if (char in '0' .. '9') {
                            number.append(char)
                        } else {
                            state = FINISH
                            return false
                        }
                    }
                }
            }
            // True means every character of this step fitted. State and buffer carry over to the
            // next call, so a number can arrive over several steps.
            return true
        }
    }
}
