package jetbrains.youtrack.parser.base

/**
 * A completion of a query: [option] is inserted, between [prefix] and [suffix] when they are set.
 */
open class SuggestItem(val option: String, val prefix: String? = null, val suffix: String? = null)
