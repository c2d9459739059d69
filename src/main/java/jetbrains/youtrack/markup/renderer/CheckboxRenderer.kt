/*
 * Writes a CheckboxNode either as an HTML checkbox input followed by its label text, or, when
 * shouldRenderAsCheckbox is false, as its literal and label joined as plain text. The input
 * carries the node's position in data-position.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.extensions.CheckboxNode

import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext
import org.commonmark.renderer.html.HtmlWriter

class CheckboxRenderer(context: HtmlNodeRendererContext) : AbstractVisitor(), NodeRenderer {

    private val html: HtmlWriter = context.writer

    override fun getNodeTypes(): Set<Class<out Node>> = setOf<Class<CheckboxNode>>(CheckboxNode::class.java)

    override fun render(node: Node) {
        // Nodes of any other type produce no output.
        if (node is CheckboxNode) {
            if (node.shouldRenderAsCheckbox) {
                val params = arrayListOf<Pair<String, String>>(Pair("type", "checkbox"), Pair("data-position", node.position.toString()))
                // A checked box gets an empty checked attribute. The repeated type pair has the
                // same key and value, so toMap keeps a single type entry.
                if (node.checked) {
                    params.add(Pair("checked", ""))
                    params.add(Pair("type", "checkbox"))
                }
                html.tag("input", params.toMap())
                html.text(node.labelText)
            } else {
                html.text(node.literal + node.labelText)
            }
        }
    }
}
