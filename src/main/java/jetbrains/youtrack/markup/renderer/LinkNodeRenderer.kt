/*
 * Renders Markdown link nodes as HTML anchors, replacing a destination that names an attachment
 * with that file's URL. render resolves the destination, encodes it, blanks javascript: hrefs,
 * then writes the opening tag, the rendered children and the closing tag. Resolution first tries
 * the current issue's attachments, then the logged-in user's draft comment on that issue.
 * markdownProcessingContext supplies the issue, the noCss flag and the absoluteUrls flag.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.charisma.main.fileUrl
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.persistent.XdDraftComment
import jetbrains.youtrack.persistent.attachments
import jetbrains.youtrack.persistent.security.issueAttachmentSecurityService
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.toList
import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext

class LinkNodeRenderer(private val context: HtmlNodeRendererContext) : NodeRenderer {
    override fun getNodeTypes(): Set<Class<Link>> = setOf(Link::class.java)

    override fun render(node: Node) {
        // The cast holds because getNodeTypes registers this renderer only for Link nodes.
        node as Link
        // Attachment names are resolved before URL encoding, so the lookup sees the raw
        // destination text.
        val destination = tryCurrentIssueAttachments(node.destination)
        val url = sanitizeHref(context.encodeUrl(destination))

        val attrs = mutableMapOf("href" to url)
        // The new-tab and rel attributes are added only when CSS output is allowed.
        if (!markdownProcessingContext.noCss) {
            attrs["target"] = "_blank"
            attrs["rel"] = "noopener noreferrer"
        }
        if (node.title != null) {
            attrs["title"] = node.title
        }
        // extendAttributes lets the configured attribute providers adjust the map before the tag
        // is written.
        context.writer.tag("a", context.extendAttributes(node, "a", attrs))
        visitChildren(node)
        context.writer.tag("/a")
    }

    private fun tryCurrentIssueAttachments(destination: String): String {
        if (destination.startsWith("http://") || destination.startsWith("https://")) {
            return destination // has schema
        }
        val issue = markdownProcessingContext.issue
        if (issue != null) {
            // Several attachments can share a name; inaccessible ones are skipped and the first
            // accessible one wins.
            val attachment = issue.attachments
                .filter { it.name eq destination }
                .toList()
                .firstOrNull { issueAttachmentSecurityService.isAccessible(it) }
            if (attachment != null) {
                return attachment.fileUrl(relative = !markdownProcessingContext.absoluteUrls)
            }
        }

        // This is reached whenever no issue attachment matched, including when issue is null; only
        // the first matching draft is searched.
        val comment = XdDraftComment.all()
            .filter { it.owner eq xdLoggedInUser }
            .filter { it.issue eq markdownProcessingContext.issue }.firstOrNull()
        if (comment != null) {
            val attachment = comment.attachments
                .filter { it.name eq destination }
                .toList()
                .firstOrNull { issueAttachmentSecurityService.isAccessible(it) }
            // Without an accessible match, a destination such as "notes.txt" comes back unchanged.
            return when {
                attachment != null -> attachment.fileUrl(relative = !markdownProcessingContext.absoluteUrls)
                else -> destination
            }
        }

        return destination
    }

    /**
     * Case and surrounding spaces are ignored, so " JavaScript:x" becomes an empty href.
     */
    private fun sanitizeHref(href: String): String {
        return if (href.trim().lowercase().startsWith("javascript:")) "" else href
    }

    /**
     * The next sibling is read before rendering, so the walk continues even if rendering detaches
     * the current node.
     */
    private fun visitChildren(parent: Node) {
        var node = parent.firstChild
        while (node != null) {
            val next = node.next
            context.render(node)
            node = next
        }
    }
}
