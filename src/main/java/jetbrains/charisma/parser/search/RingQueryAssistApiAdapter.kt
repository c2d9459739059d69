/*
 * Translates style names produced by the search parser into the style names used by query assist.
 */
package jetbrains.charisma.parser.search

import jetbrains.youtrack.core.l10n.localizer

public object RingQueryAssistApiAdapter {

    public val TEXT_STYLE: String = "text"
    public val KEYWORD_STYLE: String = "field-name"
    public val VALUE_STYLE: String = "field-value"
    public val ERROR_STYLE: String = "error"
    public val NO_STYLE: String = ""

    /**
     * Exactly five inputs are accepted; for example "field" maps to "field-value". Any other
     * string throws IllegalArgumentException with a localized message that includes the unknown
     * style.
     */
    public fun toQueryAssistStyle(searchParserStyle: String): String {
        return when (searchParserStyle) {
            "string" -> TEXT_STYLE
            "keyword" -> KEYWORD_STYLE
            "" -> NO_STYLE
            "error" -> ERROR_STYLE
            "field" -> VALUE_STYLE

            else -> throw IllegalArgumentException(localizer.localizedMsg("RingQueryAssistApiAdapter.unknown_search_parser_style", searchParserStyle))
        }
    }

}
