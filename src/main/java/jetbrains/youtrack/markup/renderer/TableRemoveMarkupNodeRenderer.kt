package jetbrains.youtrack.markup.renderer

import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.ext.gfm.tables.TableBody
import org.commonmark.ext.gfm.tables.TableCell
import org.commonmark.ext.gfm.tables.TableHead
import org.commonmark.ext.gfm.tables.TableRow
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.text.TextContentNodeRendererContext

/**
 * Writes a table as plain text: the cells of a row apart by a space, each row on a line of its own
 * (or apart by a space where line breaks are stripped).
 */
class TableRemoveMarkupNodeRenderer(private val context: TextContentNodeRendererContext) : NodeRenderer {
    private val writer = context.writer

    override fun getNodeTypes(): Set<Class<out Node>> =
            setOf(TableBlock::class.java, TableHead::class.java, TableBody::class.java, TableRow::class.java, TableCell::class.java)

    override fun render(node: Node) {
        renderChildren(node)
        when (node) {
            is TableCell -> if (node.next != null) writer.write(" ")
            is TableRow -> if (node.next != null || node.parent?.next != null) separate()
            is TableBlock -> if (node.next != null) separate()
        }
    }

    private fun separate() {
        if (context.stripNewlines()) writer.whitespace() else writer.line()
    }

    private fun renderChildren(parent: Node) {
        var child = parent.firstChild
        while (child != null) {
            val next = child.next
            context.render(child)
            child = next
        }
    }
}
