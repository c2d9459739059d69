/*
 * Renders an inline code span to HTML as a code element around its literal, which the HTML writer
 * escapes.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.markdownProcessingContext
import org.commonmark.node.Code
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext

class InlineCodeNodeRenderer(private val context: HtmlNodeRendererContext) : NodeRenderer {
    override fun getNodeTypes(): Set<Class<Code>> = setOf(Code::class.java)

    override fun render(node: Node) {
        val html = context.writer

        // The global noCss flag drops the class. Otherwise the class inline-code is set, and
        // extendAttributes lets attribute providers adjust it.
        if (markdownProcessingContext.noCss) {
            html.tag("code")
        } else {
            html.tag("code", context.extendAttributes(node, "code", mapOf("class" to "inline-code")))
        }

        // This cast relies on getNodeTypes registering only Code.
        html.text((node as Code).literal)
        html.tag("/code")
    }
}
