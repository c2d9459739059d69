/*
 * Renders an exception line prefix node as its escaped text inside a span with the fixed class
 * wiki-exception-line-start; other node types are ignored.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.extensions.ExceptionLinePrefix

import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext

class ExceptionLinePrefixRenderer(private val context: HtmlNodeRendererContext) : AbstractVisitor(), NodeRenderer {
    override fun getNodeTypes(): Set<Class<ExceptionLinePrefix>> =
        setOf(ExceptionLinePrefix::class.java)

    override fun render(node: Node) {
        if (node !is ExceptionLinePrefix) return
        val html = context.writer
        // The shared map is written directly, bypassing extendAttributes, so every prefix span
        // carries exactly this one class.
        html.tag("span", LINE_PREFIX_ATTRIBUTES)
        html.text(node.text)
        html.tag("/span")
    }

    companion object {
        private val LINE_PREFIX_ATTRIBUTES = mapOf("class" to "wiki-exception-line-start")
    }
}
