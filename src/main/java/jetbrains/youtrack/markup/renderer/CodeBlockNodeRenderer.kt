/*
 * Renders fenced and indented code blocks as HTML pre and code elements, each surrounded by line
 * breaks. When the shared markdownProcessingContext has noCss set, it writes a bare pre element.
 * Otherwise it may emit a language label span, and getStyles supplies the pre element's class
 * list. All of these choices rest on getLanguage, which reads only the first space-separated word
 * of a fenced block's info string. LANGUAGE_ALIASES maps that word for both the label and the code
 * element's language class.
 */
package jetbrains.youtrack.markup.renderer

import java.util.Locale

import jetbrains.youtrack.markup.markdownProcessingContext

import org.commonmark.node.Block
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext
import org.commonmark.renderer.html.HtmlWriter

class CodeBlockNodeRenderer(private val context: HtmlNodeRendererContext) : NodeRenderer {
    /**
     * Code of 102400 characters or more loses the prettyprint class in getStyles, while wikicode
     * and linenums still apply.
     */
    private val codeHighlighterLimit = 100 * 1024
    private val html: HtmlWriter = context.writer

    override fun getNodeTypes(): Set<Class<out Block>> =
      setOf(FencedCodeBlock::class.java, IndentedCodeBlock::class.java)

    override fun render(node: Node) {
        html.line()
        renderCodeBlock(node)
        html.line()
    }

    private fun renderCodeBlock(node: Node) {
        // Only the two types listed in getNodeTypes reach this method, so the else branch throws
        // only if that set and this check fall out of step.
        val code = when (node) {
            is IndentedCodeBlock -> node.literal
            is FencedCodeBlock -> node.literal
            else -> throw IllegalStateException("Don't know how to handle node type: ${node.javaClass}")
        }
        if (markdownProcessingContext.noCss) {
            html.tag("pre")
        }
        else {
            if (getNeedsHighlighting(node)) {
                val language = getLanguage(node)
                if (!language.isNullOrBlank()) {
                    html.tag("span", context.extendAttributes(node, "pre", mapOf("class" to "markdown-language-tag")))
                    // The label uses the first word as written, so an info string of Kotlin prints
                    // Kotlin here, while getLanguageAttributeMap lowercases it first and produces
                    // language-kt.
                    html.text(LANGUAGE_ALIASES.getOrDefault(language, language))
                    html.tag("/span")
                }
            }
            html.tag("pre", context.extendAttributes(node, "pre", mapOf("class" to getStyles(code, node))))
        }
        html.tag("code", context.extendAttributes(node, "code", getLanguageAttributeMap(node)))
        html.text(code)
        html.tag("/code")
        html.tag("/pre")
    }

    private fun getStyles(code: String, node: Node): String {
        val css = mutableListOf("wikicode")
        // An indented block has no language, and null.equals("text", true) is false, so it still
        // counts as needing highlighting and gets wikicode prettyprint but never linenums.
        if (getNeedsHighlighting(node)) {
            if (code.length < codeHighlighterLimit) css.add("prettyprint")
            val language = getLanguage(node)
            if (!language.isNullOrBlank()) css.add("linenums")
        }
        return css.joinToString(" ")
    }

    private fun getLanguageAttributeMap(node: Node): Map<String, String> {
        val language = getLanguage(node)?.toLowerCase(Locale.ROOT)
        if (language.isNullOrEmpty()) return emptyMap()
        return mapOf("class" to "language-${LANGUAGE_ALIASES.getOrDefault(language, language)}")
    }

    private fun getLanguage(node: Node): String? {
        if (node !is FencedCodeBlock) return null
        val info = node.info ?: return null
        return info.split(" ")[0]
    }

    private fun getNeedsHighlighting(node: Node) = !getLanguage(node).equals("text", true)

    companion object {
        // Language names mapped to the short names used for highlighting
        private val LANGUAGE_ALIASES =
            mapOf(
                "fsharp" to "fs",
                "kts" to "kt",
                "kotlin" to "kt",
                "octave" to "matlab",
                "latex" to "tex",
                "vb.net" to "vb",
                "vbnet" to "vb",
                "yml" to "yaml"
            )
    }
}
