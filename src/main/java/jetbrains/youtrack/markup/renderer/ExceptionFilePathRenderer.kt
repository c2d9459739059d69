/*
 * Renders an exception file path node as a span holding its full prefix, then the link in
 * parentheses, where the link text is an anchor; other node types are skipped.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.extensions.ExceptionFilePath

import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext

class ExceptionFilePathRenderer(private val context: HtmlNodeRendererContext) : AbstractVisitor(), NodeRenderer {
    override fun getNodeTypes(): Set<Class<ExceptionFilePath>> =
        setOf(ExceptionFilePath::class.java)

    override fun render(node: Node) {
        if (node !is ExceptionFilePath) return
        val html = context.writer
        html.tag("span")
        html.text(node.fullPrefix)
        html.text("(")
        // The link attributes go straight to the writer without extendAttributes, so attribute
        // providers never see this anchor.
        html.tag("a", node.getLinkAttributes())
        html.text(node.getLinkText())
        html.tag("/a")
        html.text(")")
        html.tag("/span")
    }
}
