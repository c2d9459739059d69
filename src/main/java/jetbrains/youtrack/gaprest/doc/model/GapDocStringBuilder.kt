package jetbrains.youtrack.gaprest.doc.model

/**
 * Receiver of every doc block: collects the HTML text that the block writes through [unaryPlus],
 * [p], [li], [list], [code] and [tag], followed by the value the block returns (a block may simply
 * return its text).
 */
class GapDocStringBuilder {
    private val text = StringBuilder()

    fun unaryPlus(s: String) {
        text.append(s)
    }

    internal fun append(block: GapDocStringBuilder.() -> Any?): GapDocStringBuilder {
        val result = block()
        if (result != null && result != Unit) text.append(result)
        return this
    }

    internal fun wrap(open: String, close: String, block: GapDocStringBuilder.() -> Any?) {
        text.append(open).append(GapDocStringBuilder().append(block)).append(close)
    }

    override fun toString() = text.toString()
}

fun GapDocStringBuilder.p(block: GapDocStringBuilder.() -> Any?) = wrap("<p>", "</p>", block)

fun GapDocStringBuilder.li(block: GapDocStringBuilder.() -> Any?) = wrap("<li>", "</li>", block)

fun GapDocStringBuilder.list(style: String = "bullet", list: GapDocStringBuilder.() -> Any?) =
        if (style == "decimal") wrap("<ol>", "</ol>", list) else wrap("<ul>", "</ul>", list)

fun GapDocStringBuilder.code(style: String, block: GapDocStringBuilder.() -> Any?) =
        if (style == "block") wrap("<pre><code>", "</code></pre>", block) else wrap("<code>", "</code>", block)

fun GapDocStringBuilder.tag(name: String, block: GapDocStringBuilder.() -> Any?) = wrap("<$name>", "</$name>", block)

/**
 * The text of a doc block, or null where no block was given.
 */
fun docText(block: (GapDocStringBuilder.() -> Any?)?): String? =
        block?.let { GapDocStringBuilder().append(it).toString() }
