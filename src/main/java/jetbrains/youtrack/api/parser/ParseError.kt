package jetbrains.youtrack.api.parser

/**
 * An error in the text of a query, as the user is told it.
 */
class ParseError(val message: String) {
    override fun toString(): String = message
}
