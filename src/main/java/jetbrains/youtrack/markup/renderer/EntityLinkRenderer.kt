/*
 * Renders entity link nodes into HTML in one of three forms chosen by the link's flags. A
 * navigable link becomes an anchor carrying all of attributesMap. A link that is only accessible
 * becomes bold text carrying just its data- attributes. Any other link becomes its children's
 * output alone. Both element forms pass their attributes through extendAttributes, so registered
 * attribute providers can add to them.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.extensions.ArticleLink
import jetbrains.youtrack.markup.extensions.CommitLink
import jetbrains.youtrack.markup.extensions.EntityLink
import jetbrains.youtrack.markup.extensions.IssueLink
import jetbrains.youtrack.markup.extensions.UserLink

import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext
import org.commonmark.renderer.html.HtmlWriter

class EntityLinkRenderer(private val context: HtmlNodeRendererContext) : AbstractVisitor(), NodeRenderer {
    private val html: HtmlWriter = context.writer

    override fun getNodeTypes(): Set<Class<out EntityLink>> =
        setOf(UserLink::class.java, IssueLink::class.java, ArticleLink::class.java, CommitLink::class.java)

    override fun render(node: Node) {
        val link = node as EntityLink
        if (link.navigable) {
            html.tag("a", context.extendAttributes(node, "a", link.attributesMap))
            renderChildren(node)
            html.tag("/a")
        }
        else {
            if (link.accessible) {
                // Entries whose keys lack the data- prefix are left out, so the bold form keeps
                // only the data attributes and none of the anchor's others.
                val destination = link.attributesMap.filter { it.key.startsWith("data-") }
                html.tag("b", context.extendAttributes(node, "b", destination))
                renderChildren(node)
                html.tag("/b")
            }
            else {
                renderChildren(node)
            }
        }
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
