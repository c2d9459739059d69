package jetbrains.youtrack.parser.api

/**
 * The kinds of words a text splits into.
 */
enum class WordType {
    /**
     * A run of letters and digits.
     */
    TOKEN,

    /**
     * A run of white space.
     */
    SPACE,

    /**
     * Any other single character.
     */
    PUNCTUATION
}
