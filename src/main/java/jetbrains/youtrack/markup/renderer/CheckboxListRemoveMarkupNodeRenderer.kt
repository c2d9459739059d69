/*
 * Renders checkbox lists as plain text. A checkbox node writes only its label text. A checkbox
 * list renders the first child of each ListItem child and skips any other child nodes. The next
 * sibling is read before rendering, so the walk does not rely on the child's links afterwards.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.extensions.CheckboxListNode
import jetbrains.youtrack.markup.extensions.CheckboxNode

import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.text.TextContentNodeRendererContext

class CheckboxListRemoveMarkupNodeRenderer(val context: TextContentNodeRendererContext) : NodeRenderer {
    override fun getNodeTypes(): Set<Class<out Node>> {
        return setOf(CheckboxListNode::class.java, CheckboxNode::class.java)
    }

    override fun render(node: Node) {
        if (node is CheckboxNode) {
            context.writer.write(node.labelText)
        } else {
            var child = node.firstChild
            while (child != null) {
                val next = child.next
                if (child is ListItem) {
                    // Only each item's first child is rendered; further blocks in an item are
                    // dropped.
                    context.render(child.firstChild)
                }
                child = next
            }
        }
    }
}
