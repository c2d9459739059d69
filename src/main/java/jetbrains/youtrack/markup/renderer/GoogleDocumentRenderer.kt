/*
 * Renders a Google document node either as a plain link or as an embedded iframe. The processing
 * context's absoluteUrls flag forces the link form. Otherwise, a destination containing /forms/ is
 * embedded as a form, and anything else as a document. Sizes come from an ImageAttributes node in
 * the first child when one is present, and per-kind defaults fill whatever is missing.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.markup.extensions.GoogleDocumentNode

import org.commonmark.ext.image.attributes.ImageAttributes
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext

class GoogleDocumentRenderer(private val context: HtmlNodeRendererContext) : NodeRenderer {
    private val html = context.writer

    override fun getNodeTypes(): Set<Class<GoogleDocumentNode>> =
        setOf(GoogleDocumentNode::class.java)

    override fun render(node: Node) {
        val (width, height) = getDimensions(node)
        // The cast in the second condition smart-casts node for the else branch. For example, a
        // form given only width=400 renders at 400 by 800.
        when {
            markdownProcessingContext.absoluteUrls -> renderLink((node as GoogleDocumentNode).destination)
            (node as GoogleDocumentNode).destination.contains("/forms/") -> renderForm(node.destination, width ?: "650", height ?: "800")
            else -> renderDocument(node.destination, width ?: "95%", height ?: "600")
        }
    }

    private fun renderLink(url: String) {
        html.tag("a", mapOf("href" to context.encodeUrl(url)))
        html.text(url)
        html.tag("/a")
    }

    private fun renderDocument(url: String, width: String, height: String) {
        html.tag("iframe",
            mapOf(
                "src" to context.encodeUrl(url),
                "class" to "markdown-google-document",
                "frameborder" to "0",
                "width" to width,
                "height" to height))
        html.tag("/iframe")
    }

    private fun renderForm(url: String, width: String, height: String) {
        // A destination without a query gets ?embedded=true, while one already holding ? gets
        // &embedded=true, and the combined URL is encoded before use.
        val suffix = if (url.contains("?")) "&embedded=true" else "?embedded=true"
        html.tag("iframe",
            mapOf(
                "src" to context.encodeUrl(url + suffix),
                "class" to "markdown-google-form",
                "frameborder" to "0",
                "width" to width,
                "height" to height))
        html.tag("/iframe")
    }

    private fun getDimensions(node: Node): Pair<String?, String?> {
        // A first child that is not ImageAttributes, or no child at all, yields two nulls, so both
        // defaults apply.
        val attributes = node.firstChild as? ImageAttributes
        val attrs = attributes?.attributes ?: return Pair(null, null)
        return Pair(attrs["width"], attrs["height"])
    }
}
