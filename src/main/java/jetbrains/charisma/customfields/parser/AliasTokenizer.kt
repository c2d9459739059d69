/*
 * Splits a comma-separated alias string into trimmed tokens, validates them and caches them until
 * value changes. Iteration yields the tokens only when the string is valid, and toFieldAliases
 * numbers them consecutively from a starting ordinal.
 */
package jetbrains.charisma.customfields.parser

import java.util.StringTokenizer
import java.util.regex.Pattern

import jetbrains.youtrack.api.parser.FieldAlias

class AliasTokenizer() : Iterable<String> {

  private var tokens: List<String>? = null

  // changing the value drops the cached tokens
  var value: String? = null
    set(value) {
      tokens = null
      field = value
    }

  constructor(input: String?) : this() {
    this.value = input
  }

  /**
   * Null or empty input counts as valid but caches no tokens, so iteration yields nothing. Input
   * is invalid if it starts with a comma, has a blank token, or has a token containing any
   * punctuation character.
   */
  fun isValid(): Boolean {
    if (tokens == null) {
      if (value == null || value!!.length == 0) {
        return true
      }
      if (value!!.startsWith(delimiter)) {
        return false
      }
      val tokens = arrayListOf<String>()
      var tk: String? = null
      val st = StringTokenizer(value!!, delimiter, false)
      while (st.hasMoreTokens()) {
        tk = st.nextToken().trim()
        if (tk.length == 0) {
          return false
        }
        if (punctuation.matcher(tk!!).matches()) {
          return false
        }
        tokens.add(tk)
      }
      if (tk == null) {
        return false
      }
      this.tokens = tokens
    }
    return true
  }

  override fun iterator(): Iterator<String> = if (isValid()) {
    tokens ?: emptyList<String>()
  } else {
    emptyList<String>()
  }.iterator()

  fun toFieldAliases(beginOrdinal: Int): Iterable<FieldAlias> {
    var currentOrdinal = beginOrdinal
    val aliases = arrayListOf<FieldAlias>()
    // Each token takes the next ordinal. For example, beginOrdinal 5 with "a, b" gives aliases "a"
    // at 5 and "b" at 6, all with the same flags.
    this.forEach { aliases.add(FieldAlias(currentOrdinal++, it, false, true, false, false, true)) }

    return aliases
  }

  companion object {
    private val punctuation = Pattern.compile("(?:.*\\p{Punct})+.*", 0)
    private const val delimiter = ","
  }
}
