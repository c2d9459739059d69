/*
 * Builds a prefix iterable over decimal digits, where each iterator accumulates the digits it is
 * fed into a number and later yields the values a subclass maps that number to. A non-digit ends
 * the iterator for good, after which it yields nothing.
 */
package jetbrains.charisma.customfields.simple.integer

import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterator
import jetbrains.youtrack.parser.api.filterWith

abstract class IntegerPrefixIterable<T> : PrefixIterable<T> {
  override fun prefixIterator(): PrefixIterator<T> = IntegerPrefixIterator()

  private inner class IntegerPrefixIterator : PrefixIterator<T> {
    var number: Int = 0
    private var finished: Boolean = false

    override fun move(step: CharIterable): Boolean {
      if (finished) {
        return false
      }
      for (ch in step) {
        if (ch in '0'..'9') {
          // Accumulates in base ten: feeding "4" then "2" gives 0*10+4 = 4, then 4*10+2 = 42.
          number = number * 10 + (ch.toInt() - '0'.toInt())
        } else {
          // Once finished, later moves return false and both value getters return an empty
          // sequence.
          finished = true
          return false
        }
      }
      return true
    }

    override fun getValues(predicate: IPredicate?): Sequence<T> = getWithPredicate(predicate) { this@IntegerPrefixIterable.getValues(number) }

    override fun getDescendantValues(predicate: IPredicate?): Sequence<T> = getWithPredicate(predicate) { this@IntegerPrefixIterable.getDescendantValues(number) }

    private fun getWithPredicate(predicate: IPredicate?, getter: () -> Sequence<T>): Sequence<T> {
      if (finished || !matches(predicate)) {
        return emptySequence()
      }
      return getter().filterWith(predicate)
    }
  }

  /**
   * Subclasses override this, because getValues and getDescendantValues both route through it.
   */
  open fun getValue(number: Int): T {
    throw UnsupportedOperationException("getValue() or getValues() should be overriden")
  }

  fun getValues(number: Int): Sequence<T> {
    return sequenceOf(getValue(number))
  }

  open val nodesCount: Int
    get() = 0

  fun getDescendantValues(number: Int): Sequence<T> {
    return this.getValues(number)
  }

  fun matches(predicate: IPredicate?): Boolean = true
}
