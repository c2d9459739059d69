/*
 * Holds one piece of preview output, either literal text or an ellipsis marker, and appends it to
 * a StringBuilder. IssueFieldsDecorator creates tokens through raw and ellipsis and concatenates
 * them in order.
 */
package jetbrains.charisma.persistent.issue.highlight

class Token private constructor(val word: String?, val operation: Operation) {

  fun append(builder: StringBuilder) {
    when (operation) {
      Operation.RAW -> builder.append(word)
      Operation.ELLIPSIS -> builder.append(ELLIPSIS)
    }
  }

  /**
   * Null and empty words hash alike, so equal tokens always share a hash.
   */
  override fun hashCode() = (if (word.isNullOrEmpty()) 0 else word.hashCode()) xor operation.hashCode()

  override fun equals(other: Any?): Boolean =
    when {
      this === other -> true
      other is Token -> word == other.word && operation == other.operation
      else -> false
    }

  override fun toString() = buildString { this@Token.append(this) }

  companion object {
    const val ELLIPSIS = " ... "
    const val ELLIPSIS_LENGTH = ELLIPSIS.length


    fun raw(text: String?) = Token(text, Operation.RAW)
    fun ellipsis() = Token(null, Operation.ELLIPSIS)
  }
}
