/*
 * Renders a heading as plain text for the commonmark text renderer: the inherited core visitor
 * writes its children, then a separator follows when another node comes after it.
 */
package jetbrains.youtrack.markup.renderer

import org.commonmark.node.Heading
import org.commonmark.node.Node
import org.commonmark.renderer.text.CoreTextContentNodeRenderer
import org.commonmark.renderer.text.TextContentNodeRendererContext
import org.commonmark.renderer.text.TextContentWriter

class HeadingRemoveMarkupNodeRenderer(context: TextContentNodeRendererContext) : CoreTextContentNodeRenderer(context) {
    val textWriter: TextContentWriter = context.writer

    override fun getNodeTypes(): MutableSet<Class<out Node>> = hashSetOf<Class<out Node>>(Heading::class.java)

    override fun render(node: Node) {
        node.accept(this)
    }

    override fun visit(heading: Heading) {
        visitChildren(heading)
        // The last node gets no separator, so the output has no trailing space or line break.
        if (heading.next != null) {
            // When newlines are stripped, a single space takes the place of the line break.
            if (context.stripNewlines()) {
                textWriter.whitespace()
            } else {
                textWriter.line()
            }
        }
    }
}
