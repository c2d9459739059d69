// Stands in for the web framework's content builder: text output with optional indents and line breaks.
package jetbrains.mps.webr.runtime.util

class ContentBuilder(private val pretty: Boolean) {
    private val sb = StringBuilder()
    var indent = 0

    fun append(text: String?): ContentBuilder {
        if (text != null) sb.append(text)
        return this
    }

    fun appendIndent(): ContentBuilder {
        if (pretty) repeat(indent) { sb.append("  ") }
        return this
    }

    fun appendNewLine(): ContentBuilder {
        if (pretty) sb.append('\n')
        return this
    }

    override fun toString() = sb.toString()

    companion object {
        /**
         * Runs [build] on a new builder and returns its text; [pretty] turns indents and line
         * breaks on.
         */
        fun toString(build: (ContentBuilder) -> Unit, pretty: Boolean): String = ContentBuilder(pretty).also(build).toString()
    }
}
