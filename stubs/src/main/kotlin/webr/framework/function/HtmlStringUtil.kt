// Stands in for the web framework's HTML string functions.
package webr.framework.function

object HtmlStringUtil {
    /**
     * The text escaped for HTML element content and attribute values; null gives "".
     */
    fun html(text: String?): String {
        if (text == null) return ""
        val sb = StringBuilder(text.length + 16)
        for (c in text) {
            when (c) {
                '&' -> sb.append("&amp;")
                '<' -> sb.append("&lt;")
                '>' -> sb.append("&gt;")
                '"' -> sb.append("&quot;")
                '\'' -> sb.append("&#39;")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }
}
