/*
 * Adapts a whole-string lookup to prefix iteration: each iterator appends every step to its own
 * buffer and, only when values are requested, passes the full accumulated text to the subclass's
 * getValue, yielding zero or one result.
 */
package jetbrains.charisma.customfields.simple.string

import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterator

public abstract class StringPrefixIterable<T> : PrefixIterable<T> {
  open val nodesCount: Int
    get() = 0

  override fun prefixIterator() : PrefixIterator<T> {
    return StringPrefixIterator()
  }

  protected abstract fun getValue(predicate: IPredicate?, s: String): T?

  private inner class StringPrefixIterator : PrefixIterator<T> {
    private val builder = StringBuilder()

    override fun move(step: CharIterable): Boolean {
      builder.append(step.toString())
      // Every step is accepted, so moving never rejects a prefix.
      return true
    }

    override fun getValues(predicate: IPredicate?): Sequence<T> {
      val value = getValue(predicate, builder.toString())
      return if (value == null) emptySequence() else sequenceOf(value)
    }

    override fun getDescendantValues(predicate: IPredicate?): Sequence<T> {
      // No deeper nodes exist, so descendants equal the exact match.
      return getValues(predicate)
    }
  }
}
