package jetbrains.youtrack.api.parser

/**
 * What a suggestion completes.
 */
enum class SuggestionType {
    /**
     * The name of a field.
     */
    CATEGORY_NAME,

    /**
     * A value of a field.
     */
    CATEGORY_VALUE
}
