/*
 * Renders exception text to HTML with commonmark, giving the parser and the renderer the same two
 * exception extensions.
 */
package jetbrains.youtrack.markup

import jetbrains.youtrack.markup.extensions.ExceptionFilePathExtension
import jetbrains.youtrack.markup.extensions.ExceptionLinePrefixExtension

import org.commonmark.Extension
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

class MarkdownExceptionsProcessor {
    private val extensions: List<Extension> = listOf(
        ExceptionFilePathExtension(),
        ExceptionLinePrefixExtension()
    )
    private val renderer =
        HtmlRenderer.builder().apply {
            extensions(extensions)
            // Raw HTML in the input is escaped rather than passed through.
            escapeHtml(true)
        }.build()
    private val parser =
        Parser.builder()
            .extensions(extensions)
            .build()

    /**
     * Null input yields an empty string.
     */
    fun render(rawText: String?) = rawText?.let { renderer.render(parser.parse(rawText)) } ?: ""
    fun removeMarkup(rawText: String) = rawText
}
