/*
 * Renders ordered, bullet and checkbox list blocks as ol or ul elements. render sends checkbox
 * lists straight to their own visit overload and lets the other lists dispatch through accept.
 * Each visit builds the tag's attributes and passes them to renderListBlock, which opens the tag,
 * renders the children through the shared context and closes it. Unless noCss is set, the
 * attributes carry a wiki-list class, numbered by nesting depth for bullet lists, and go through
 * the context's attribute extension.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.extensions.CheckboxListNode
import jetbrains.youtrack.markup.markdownProcessingContext
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Block
import org.commonmark.node.BulletList
import org.commonmark.node.ListBlock
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext
import org.commonmark.renderer.html.HtmlWriter

class StyledListNodeRenderer(val context: HtmlNodeRendererContext) : AbstractVisitor(), NodeRenderer {
    private val html: HtmlWriter = context.getWriter()
    private val listItemClass = ListItem::class.java
    /**
     * These exact classes are passed over by the depth walk without being counted; a subclass of
     * them, or a checkbox list, ends the walk.
     */
    private val listClasses: HashSet<Class<out Block>> = hashSetOf(BulletList::class.java, OrderedList::class.java, Paragraph::class.java)

    override fun getNodeTypes(): Set<Class<out ListBlock>> {
        return setOf(OrderedList::class.java, BulletList::class.java, CheckboxListNode::class.java)
    }

    override fun render(node: Node) {
        when (node) {
            is CheckboxListNode -> visit(node)
            else -> node.accept(this)
        }
    }

    override fun visit(orderedList: OrderedList) {
        // Start number 3 with CSS gives start=3 plus class wiki-list0, and start 1 with noCss
        // gives an empty map; ordered lists always get the depth-0 class whatever their nesting.
        renderListBlock(orderedList, "ol", getAttrs(orderedList, "ol", orderedList.getStartNumber().let<Int, Map<String, String?>> { startNumber ->
            if (startNumber != 1)
                if (markdownProcessingContext.noCss) {
                    mapOf("start" to startNumber.toString())
                } else {
                    mapOf("start" to startNumber.toString(), getListClassAttr())
                }
            else
                if (markdownProcessingContext.noCss) emptyMap() else mapOf(getListClassAttr())
        }))
    }

    override fun visit(bulletList: BulletList) {
        if (markdownProcessingContext.noCss) {
            // With noCss the attributes are null and extendAttributes is skipped, so no attribute
            // provider runs for this tag.
            renderListBlock(bulletList, "ul", null)
        } else {
            renderListBlock(bulletList, "ul", getAttrs(bulletList, "ul"))
        }
    }

    internal fun visit(checkboxList: CheckboxListNode) {
        if (markdownProcessingContext.noCss) {
            renderListBlock(checkboxList, "ul", null)
        } else {
            renderListBlock(checkboxList, "ul", getAttrs(checkboxList, "ul", mapOf("class" to "markdown-checkbox-list")))
        }
    }

    /**
     * The next sibling is read before rendering so the loop still advances if rendering unlinks
     * the current node; context.render lets each child go to whichever renderer is registered for
     * its type.
     */
    override fun visitChildren(parent: Node) {
        var node = parent.firstChild
        while (node != null) {
            val next = node.next
            context.render(node)
            node = next
        }
    }

    private fun renderListBlock(listBlock: ListBlock, tagName: String, attributes: Map<String, String?>? = null) {
        // line() breaks only when the writer is not already at the start of a line, so the tags
        // sit on their own lines without blank lines between them.
        html.line()
        html.tag(tagName, attributes)
        html.line()
        visitChildren(listBlock)
        html.line()
        html.tag("/" + tagName)
        html.line()
    }

    private fun getAttrs(node: Node, tagName: String): Map<String, String?> {
        val listDepth = getListDepth(node)
        return getAttrs(node, tagName, mapOf(getListClassAttr(listDepth)))
    }

    private fun getAttrs(node: Node, tagName: String, defaultAttributes: Map<String, String?>): Map<String, String?> {
        return context.extendAttributes(node, tagName, defaultAttributes)
    }

    private fun getListClassAttr(listDepth: Number = 0): Pair<String, String> {
        return "class" to "wiki-list$listDepth"
    }

    // Counts enclosing list items, stopping at the first ancestor that is not part of a list
    private fun getListDepth(node: Node): Int {
        var depth = 0
        var curr = node.parent
        while (curr != null) {
            val clazz = curr.javaClass
            when {
                // For a bullet list in an item of a bullet list, itself in an item of a top-level
                // ordered list, the walk goes ListItem (1), BulletList (skipped), ListItem (2),
                // OrderedList (skipped), then Document, which returns 2 and gives wiki-list2.
                listItemClass == clazz -> ++depth
                listClasses.any { it == clazz } -> {
                }
                else -> return depth
            }
            curr = curr.parent
        }
        return depth
    }

}
