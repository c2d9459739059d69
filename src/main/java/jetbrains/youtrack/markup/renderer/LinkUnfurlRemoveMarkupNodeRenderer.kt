/*
 * Renders links in plain text output, and the link text itself is never written. If the first
 * child is text that starts with unfurl, only the destination is written. Otherwise a titled link
 * is written in markdown form and an untitled one as its bare destination.
 */
package jetbrains.youtrack.markup.renderer

import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.node.Text
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.text.TextContentNodeRendererContext

class LinkUnfurlRemoveMarkupNodeRenderer(val context: TextContentNodeRendererContext
) : NodeRenderer {
    private val textWriter = context.writer

    override fun getNodeTypes(): Set<Class<Link>> = setOf(Link::class.java)

    override fun render(node: Node) {
        if (node is Link) {
            if ((node.firstChild is Text)) {
                val nodeText = (node.firstChild as Text).literal
                // For example, link text unfurl-preview with destination /a writes /a and skips
                // the title check.
                if (nodeText.startsWith("unfurl")) {
                    textWriter.write(node.destination)
                    return
                }
            }
            // With title Docs and destination /d, the output is [Docs](/d).
            if (node.title != null) {
                textWriter.write("[${node.title}](${node.destination})")
            } else {
                textWriter.write(node.destination)
            }
        }
    }
}
