package jetbrains.youtrack.parser

/**
 * Replaces text literally, with no pattern syntax.
 */
object StringReplace {
    /**
     * [text] with every occurrence of [target] replaced by [replacement].
     */
    fun replaceAll(text: String, target: String, replacement: String): String = text.replace(target, replacement)
}
