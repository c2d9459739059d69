package jetbrains.youtrack.api.parser

/**
 * Keywords of the query language.
 */
object LiteralUtils {
    const val asc = "asc"
    const val desc = "desc"
}
