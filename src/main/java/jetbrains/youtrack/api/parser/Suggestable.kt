package jetbrains.youtrack.api.parser

/**
 * Something a completion of the query may offer.
 */
interface Suggestable {
    /**
     * The suggestion for the text [matching] that the user typed, to replace the text from
     * [completionStart] to [completionEnd]; null when nothing is suggested.
     */
    fun getSuggestion(context: LocalContext, matching: String, completionStart: Int, completionEnd: Int): Suggestion?

    /**
     * Whether the match begins at the start of the suggested text rather than inside it.
     */
    fun isPrimary(): Boolean
}
