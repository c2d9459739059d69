/*
 * Splits each Text literal on apostrophes and writes the fragments through the writer's escaping
 * text method, joined by raw entities.
 */
package jetbrains.youtrack.markup.renderer

import org.commonmark.node.Node
import org.commonmark.node.Text
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext

/**
 * Renders text nodes, writing apostrophes as the `&#39;` entity.
 */
class EscapingTextRenderer(private val context: HtmlNodeRendererContext) : NodeRenderer {
    override fun getNodeTypes(): Set<Class<Text>> =
      setOf(Text::class.java)

    override fun render(node: Node) {
        val literal = (node as Text).literal
        val text = literal.split("'")
        render(text.iterator())
    }

    private fun render(fragments: Iterator<String>) {
        // Split always returns at least one fragment, so the first next() cannot fail. For
        // example, it's yields it and s, written as it&#39;s, and a trailing apostrophe leaves a
        // final empty fragment.
        while (true) {
            context.writer.text(fragments.next())
            if (!fragments.hasNext()) break
            context.writer.raw("&#39;")
        }
    }
}
