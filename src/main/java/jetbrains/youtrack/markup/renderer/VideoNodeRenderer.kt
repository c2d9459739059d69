/*
 * Renders a video node as HTML in one of three forms: a plain link when absoluteUrls is set, a
 * YouTube iframe, or a video element with one source. The destination is first matched by name
 * against the current issue's attachments. A matching attachment is emitted only if the security
 * service allows it, and its URL comes from the attachment. Without a match, the destination is
 * treated as an external URL whose scheme is checked. Width and height come from an optional
 * ImageAttributes first child.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.charisma.main.fileUrl
import jetbrains.youtrack.markup.extensions.VideoNode
import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.attachments
import jetbrains.youtrack.persistent.security.issueAttachmentSecurityService
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import org.commonmark.ext.image.attributes.ImageAttributes
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext
import org.commonmark.renderer.html.HtmlWriter

class VideoNodeRenderer(private val context: HtmlNodeRendererContext) : NodeRenderer {

    private val html: HtmlWriter = context.getWriter()

    override fun getNodeTypes(): Set<Class<VideoNode>> {
        return setOf(VideoNode::class.java);
    }

    override fun render(node: Node) {
        val image = node as VideoNode

        val (width, height) = getDimensions(node)

        when {
            // This case is checked first, so with absoluteUrls even YouTube videos become plain
            // links, and getUrl then builds absolute attachment URLs.
            markdownProcessingContext.absoluteUrls -> {
                renderLink(image)
            }
            // Missing dimensions fall back to 560 by 315 only for YouTube; plain video tags leave
            // them out.
            image.isYouTubeVideo -> renderYouTubeVideo(image, width ?: "560", height ?: "315")
            else -> renderVideo(image, width, height)
        }
    }

    private fun renderLink(image: VideoNode) {
        val attachment = findAttachment(image.destination)
        if (attachment == null) {
            renderLink(image.title, getExternalUrl(image.destination))
        } else if (isAccessible(attachment)) {
            renderLink(image.title, getUrl(attachment))
        }
    }

    private fun renderLink(title: String, destination: String) {
        html.tag("a", mapOf("href" to destination));
        html.text(title);
        html.tag("/a");
    }

    private fun renderVideo(image: VideoNode, width: String?, height: String?) {
        val attachment = findAttachment(image.destination)
        if (attachment == null) {
            renderVideo(getExternalUrl(image.destination), image.mime, width, height)
        } else if (isAccessible(attachment)) {
            renderVideo(getUrl(attachment), image.mime, width, height)
        }
    }

    private fun renderVideo(destination: String, mime: String?, width: String?, height: String?) {
        val videoAttrs = mutableMapOf("controls" to "true", "allowfullscreen" to "true")
        width?.let { videoAttrs.put("width", it) }
        height?.let { videoAttrs.put("height", it) }
        html.tag("video", videoAttrs)
        // listOfNotNull drops the type pair when mime is null.
        html.tag("source", listOfNotNull("src" to destination, mime?.let { "type" to it }).toMap())
        html.tag("/video")
    }

    private fun renderYouTubeVideo(image: VideoNode, width: String, height: String) {
        html.tag("iframe", mapOf(
                "src" to context.encodeUrl("https://youtube.com/embed/${image.youTubeVideoId}"),
                "allowfullscreen" to "true",
                "frameborder" to "0",
                "width" to width,
                "height" to height
        ))
        html.tag("/iframe")
    }

    private fun findAttachment(destination: String): XdIssueAttachment? {
        // Without an issue or its attachments this returns null, which sends the caller down the
        // external-URL path.
        val issue = markdownProcessingContext.issue ?: return null
        val attachments = issue.attachments ?: return null
        return attachments.filter { eq(it.name, destination) }.firstOrNull()
    }

    private fun isAccessible(attachment: XdIssueAttachment): Boolean {
        return issueAttachmentSecurityService.isAccessible(attachment)
    }

    private fun getUrl(attachment: XdIssueAttachment): String {
        return context.encodeUrl(attachment.fileUrl(relative = !markdownProcessingContext.absoluteUrls))
    }

    private fun getExternalUrl(destination: String): String {
        val scheme = Regex("^([a-zA-Z][a-zA-Z0-9+.\\-]*):").find(destination.filter { it > ' ' })?.groupValues?.get(1)
        val allowed = scheme == null || listOf("http", "https", "mailto", "data").any { it.equals(scheme, ignoreCase = true) }
        return if (allowed) context.encodeUrl(destination) else ""
    }

    private fun getDimensions(node: Node): Pair<String?, String?> {
        // A first child other than ImageAttributes, or null attributes, leaves both dimensions
        // null.
        val imageAttributes = node.firstChild as? ImageAttributes ?: return null to null
        val attrs = imageAttributes.attributes ?: return null to null
        return attrs["width"] to attrs["height"]
    }

}
