/*
 * Removes HTML when markdown is rendered as plain text. Inline HTML nodes write nothing. An HTML
 * block's literal is parsed with Jsoup, and only its visible text is written.
 */
package jetbrains.youtrack.markup.renderer

import org.commonmark.node.AbstractVisitor
import org.commonmark.node.HtmlBlock
import org.commonmark.node.HtmlInline
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.text.TextContentNodeRendererContext
import org.jsoup.Jsoup

class HtmlRemoveMarkupNodeRenderer(private val context: TextContentNodeRendererContext) : AbstractVisitor(), NodeRenderer {
    override fun getNodeTypes(): MutableSet<Class<out Node>> = hashSetOf<Class<out Node>>(HtmlInline::class.java, HtmlBlock::class.java)

    override fun render(node: Node) {
        node.accept(this)
    }

    /**
     * Inline tags are dropped and nothing is written for them.
     */
    override fun visit(htmlInline: HtmlInline) {
    }

    override fun visit(htmlBlock: HtmlBlock) {
        // For example, the literal <p>Hi <b>there</b></p> is written as Hi there.
        context.writer.write(Jsoup.parse(htmlBlock.literal).text())
    }
}
