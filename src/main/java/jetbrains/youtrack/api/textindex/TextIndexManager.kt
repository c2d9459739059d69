package jetbrains.youtrack.api.textindex

/**
 * The full-text side of the database: indexing of changed texts, which can be suspended, and the
 * places in a text that a search query matches.
 */
interface TextIndexManager {
    /**
     * Whether indexing is suspended.
     */
    val suspended: Boolean

    fun suspendIndexing()

    fun resumeIndexing()

    /**
     * The ranges of [text] (start inclusive, end exclusive, in order) holding the words that
     * [query] searches for, within the first [max] characters.
     */
    fun getOffsets(text: String, query: String, max: Int = Int.MAX_VALUE): List<IntArray>
}

/**
 * Runs [block] with indexing suspended, unless it already was.
 */
fun <T> TextIndexManager.suspended(block: () -> T): T {
    val suspend = !suspended
    if (suspend) suspendIndexing()
    try {
        return block()
    } finally {
        if (suspend) resumeIndexing()
    }
}
