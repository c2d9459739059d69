/*
 * Renders CommonMark raw HTML nodes, inline and block, by splitting each literal into text runs
 * and tag tokens and rebuilding every opening tag through a jsoup allowlist. render picks inline
 * or block handling, and sanitize tokenizes on angle brackets. sanitizeToken passes closing tags
 * and comments through and hands other tags to JsoupAllowedlist.cleanup, which emits only the
 * opening tag with permitted attributes, or nothing. Text between tags is copied unchanged; only
 * the trailing text of a block is wrapped in a paragraph.
 */
package jetbrains.youtrack.markup.renderer

import org.commonmark.node.HtmlBlock
import org.commonmark.node.HtmlInline
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext
import org.jsoup.Jsoup
import org.jsoup.nodes.Attribute
import org.jsoup.nodes.Attributes
import org.jsoup.nodes.Element
import org.jsoup.parser.Parser
import org.jsoup.parser.Tag
import org.jsoup.safety.Whitelist

class SanitizingHtmlRenderer(context: HtmlNodeRendererContext) : NodeRenderer {
    private val context = context

    override fun getNodeTypes(): Set<Class<out Node>> {
        return setOf(HtmlInline::class.java, HtmlBlock::class.java)
    }

    override fun render(node: Node) {
        val html = this.context.writer
        if (node is HtmlInline) {
            // Inline HTML is written in place with no line breaks, and its trailing text is never
            // wrapped in a paragraph.
            html.raw(sanitize(node.literal, block = false))
        } else if (node is HtmlBlock) {
            // Block HTML goes on its own lines, and block = true lets trailing text be wrapped in
            // p.
            html.line()
            html.raw(sanitize(node.literal, block = true))
            html.line()
        } else {
            // Reached only if a node of a type other than the two registered in getNodeTypes is
            // passed in.
            throw IllegalArgumentException("Don't know how to render $node")
        }
    }

    /**
     * Scans once, with inTag telling whether the current run is a tag. For "<div x=1>hi" with
     * block true: an empty string is pushed at '<', "<div x=1>" is cleaned to "<div>" at '>', and
     * the trailing "hi" becomes "<p>hi</p>", giving "<div><p>hi</p>".
     */
    private fun sanitize(input: String, block: Boolean): String {
        var it = input.iterator()

        val tokens = ArrayList<String>()
        var tokenBuilder = StringBuilder()
        var inTag = false

        while (it.hasNext()) {
            val symbol = it.nextChar()

            // A '<' inside a tag and a '>' outside one are kept as ordinary characters. The text
            // collected so far, possibly empty, is pushed unchanged.
            if (symbol == '<' && !inTag) {
                inTag = true
                tokens.add(tokenBuilder.toString())
                tokenBuilder = StringBuilder()
                tokenBuilder.append(symbol)
                continue
            }

            if (symbol == '>' && inTag) {
                tokenBuilder.append(symbol)
                inTag = false
                // The completed tag, both brackets included, is the only kind of token that gets
                // sanitized.
                tokens.add(sanitizeToken(tokenBuilder.toString()))
                tokenBuilder = StringBuilder()
                continue
            }

            tokenBuilder.append(symbol)
        }

        val s = tokenBuilder.toString()
        // Leftover input is either an unclosed tag, which still goes through sanitizeToken, or the
        // trailing text.
        tokens.add(if (inTag) sanitizeToken(s) else prettifyTrailingText(s, block))

        return tokens.joinToString("")
    }

    private fun prettifyTrailingText(text: String, block: Boolean): String {
        // Blank or inline trailing text is returned untouched.
        return if (!text.isBlank() && block) {
            "<p>$text</p>"
        } else text
    }

    private fun sanitizeToken(token: String): String {
        return when {
            // Closing tags have no attributes so there is nothing to sanitize
            token.startsWith("</") -> token
            // do not touch comments
            token.startsWith("<!--") -> token
            else -> {
                // The XML parser turns a lone opening tag into a single top-level element without
                // html or body wrappers, which is what cleanup iterates over.
                val doc = Jsoup.parse(token, "", Parser.xmlParser())
                return JsoupAllowedlist.cleanup(doc)
            }
        }
    }

    /**
     * Allowlist of tags, attributes and URL schemes. Its isSafeTag and isSafeAttribute checks are
     * called directly by cleanupElement.
     */
    object JsoupAllowedlist : Whitelist() {
        private val allowedTags: Set<String> = setOf(
                "a", "b", "bar", "blockquote", "br", "caption", "cite", "code", "col",
                "colgroup", "dd", "details", "div", "dl", "dt", "em", "font", "h1", "h2", "h3",
                "h4", "h5", "h6", "kbd", "i", "img", "li", "ol", "p", "pre", "q", "small", "span", "strike",
                "strong", "sub", "summary", "sup", "style", "table", "tbody", "td", "tfoot", "th",
                "thead", "tr", "u", "ul")

        /**
         * Concatenates the cleaned top-level elements, so a token that parses to no element yields
         * an empty string.
         */
        fun cleanup(source: Element): String {
            return source.children().joinToString("") {
                this.cleanupElement(it)
            }
        }

        /**
         * Builds a fresh Element so that only allowlisted attributes are copied. Each name is
         * lowercased for the check, but the original pair is the one kept. A tag outside the list,
         * such as iframe, becomes an empty string.
         */
        private fun cleanupElement(source: Element): String {
            if (isSafeTag(source.tagName())) {
                val sourceTag = source.tagName()
                val destAttrs = Attributes()
                val dest = Element(Tag.valueOf(sourceTag), source.baseUri(), destAttrs)

                for (sourceAttr in source.attributes()) {
                    if (isSafeAttribute(sourceTag, source, Attribute(sourceAttr.key.lowercase(), sourceAttr.value))) {
                        destAttrs.put(sourceAttr)
                    }
                }
                // keep only the opening tag
                return "<" + dest.tagName() + destAttrs.html() + ">"
            }

            return ""
        }

        init {
            addTags(*allowedTags.toTypedArray())
            // ":all" grants class and style to every allowed tag.
            addAttributes(":all", "class")
            addAttributes(":all", "style")
            addAttributes("a", "href", "title", "name", "id")
            addAttributes("blockquote", "cite")
            addAttributes("col", "span", "width")
            addAttributes("colgroup", "span", "width")
            addAttributes("font", "color", "size", "face")
            addAttributes("img", "align", "alt", "height", "src", "title", "width")
            addAttributes("ol", "start", "type")
            addAttributes("q", "cite")
            addAttributes("table", "summary", "width", "border", "cellspacing", "cellpadding", "background")
            addAttributes("style", "type")
            addAttributes("td", "abbr", "axis", "colspan", "rowspan", "width")
            addAttributes("th", "abbr", "axis", "colspan", "rowspan", "scope", "width")
            addAttributes("ul", "type")
            // For these tag and attribute pairs, isSafeAttribute also requires the value's URL
            // scheme to be one of those listed.
            addProtocols("a", "href", "ftp", "http", "https", "mailto")
            addProtocols("blockquote", "cite", "http", "https")
            addProtocols("cite", "cite", "http", "https")
            addProtocols("img", "src", "http", "https")
            addProtocols("q", "cite", "http", "https")
        }
    }
}
