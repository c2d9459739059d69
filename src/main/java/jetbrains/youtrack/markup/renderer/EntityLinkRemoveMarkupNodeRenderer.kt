/*
 * Renders entity link nodes in plain-text output by writing only their children, so the link's
 * text is kept while its link markup and attributes are dropped.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.extensions.ArticleLink
import jetbrains.youtrack.markup.extensions.CommitLink
import jetbrains.youtrack.markup.extensions.EntityLink
import jetbrains.youtrack.markup.extensions.IssueLink
import jetbrains.youtrack.markup.extensions.UserLink

import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.text.TextContentNodeRendererContext

class EntityLinkRemoveMarkupNodeRenderer(val context: TextContentNodeRendererContext) : NodeRenderer {
    override fun getNodeTypes(): Set<Class<out EntityLink>> =
        setOf(UserLink::class.java, IssueLink::class.java, ArticleLink::class.java, CommitLink::class.java)

    override fun render(node: Node) {
        var child = node.firstChild
        while (child != null) {
            // The next sibling is read before rendering, so the walk does not depend on the
            // child's links after it has been rendered.
            val next = child.next
            context.render(child)
            child = next
        }
    }
}
