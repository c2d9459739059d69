/*
 * Renders CommonMark image nodes to HTML. Destinations that look like video are handed to a
 * VideoNodeRenderer; everything else is written as an img tag. A relative destination is matched
 * by name, first against the current issue's attachments and then against the logged-in user's
 * draft comment for that issue, keeping only attachments the security service reports as
 * accessible. A matched attachment replaces the src with its file URL and adds a
 * data-attachment-id, plus its stored dimensions when no size was given. Percentage sizes are then
 * copied into an inline style before the tag is written.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.charisma.main.fileUrl
import jetbrains.charisma.persistence.attachments.NoDimension
import jetbrains.charisma.persistence.attachments.imageSupport
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.markup.extensions.VideoNode
import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.persistent.XdAttachmentThumbnail
import jetbrains.youtrack.persistent.XdDraftComment
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.attachments
import jetbrains.youtrack.persistent.security.issueAttachmentSecurityService

import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.toList

import org.commonmark.node.AbstractVisitor
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Image
import org.commonmark.node.Node
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.Text
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext
import org.commonmark.renderer.html.HtmlWriter

class AttachmentNodeRenderer(private val context: HtmlNodeRendererContext) : NodeRenderer {
    private val html: HtmlWriter = context.writer
    private val videoRenderer: VideoNodeRenderer = VideoNodeRenderer(context)

    override fun getNodeTypes(): Set<Class<out Node>> = setOf<Class<Image>>(Image::class.java)

    override fun render(node: Node) {
        val image = node as Image

        if (VideoNode.looksLikeVideo(image.destination)) {
            val videoNode = VideoNode(image.destination, image.title)
            // Only the image's first child is carried over to the video node.
            image.firstChild?.let { videoNode.appendChild(it) }
            videoRenderer.render(videoNode)
            return
        }

        val currentIssueAttachment: XdIssueAttachment? = tryCurrentIssueAttachments(image.destination)
        
        // A matched attachment gets a server file URL; any other destination is used exactly as
        // written.
        val rawUrl = if (currentIssueAttachment != null) imageAwareUrl(currentIssueAttachment) else image.destination
        val url = context.encodeUrl(rawUrl)
        
        val altTextVisitor = AltTextVisitor()
        // The alt text is built by visiting the image's children and concatenating their text,
        // with line breaks turned into newlines; for example, ![a *b*](x) gives "a b".
        node.accept(altTextVisitor)
        val attributes = context.extendAttributes(node, "img", mapOf("src" to url, "alt" to altTextVisitor.altText))
        
        if (image.title != null) {
            attributes["title"] = image.title
        }

        if (currentIssueAttachment != null) {
            attributes["data-attachment-id"] = currentIssueAttachment.xdId
            // Stored dimensions are added only when attribute providers set neither height nor
            // width, so a single explicit size is never overwritten or paired with a stored one.
            if (attributes["height"] == null && attributes["width"] == null) {
                val dim = imageSupport.getDimension(currentIssueAttachment)
                if (dim !is NoDimension) {
                    attributes["height"] = dim.height.toString()
                    attributes["width"] = dim.width.toString()
                }
            }
        }
        
        // Attributes are extended once more over the already-built map before percentage styles
        // are derived.
        html.tag("img", getAttributesMap(context.extendAttributes(node, "img", attributes)), true)
    }

    // Percentage sizes are additionally exposed as an inline style
    private fun getAttributesMap(sourceMap: MutableMap<String, String>): MutableMap<String, String> {
        val height = sourceMap["height"]
        val width = sourceMap["width"]
        var style = ""
        if (height != null && height.contains("%")) {
            style += "height: $height;"
        }
        if (width != null && width.contains("%")) {
            style += "width: $width;"
        }
        // For example, height "50%" and width "200" produce style "height: 50%;", and both size
        // attributes stay in place.
        if (style.length > 0) {
            sourceMap["style"] = style
        }

        return sourceMap
    }

    private fun tryCurrentIssueAttachments(destination: String): XdIssueAttachment? {
        // Absolute http and https URLs are never looked up as attachments.
        if (destination.startsWith("http://") || destination.startsWith("https://")) return null

        val currentIssue = markdownProcessingContext.issue
        if (currentIssue != null) {
            // Name matching runs in the query, while the access check runs in memory after toList,
            // so the first accessible attachment with that name wins.
            val currentAttachment = currentIssue.attachments.filter { it.name eq destination }
                .toList()
                .firstOrNull { issueAttachmentSecurityService.isAccessible(it) }
            if (currentAttachment != null) return currentAttachment
        }

        // This fallback also runs when there is no current issue; it then looks for a draft whose
        // issue is null.
        return XdDraftComment.all()
            .filter { it.owner eq xdLoggedInUser }
            .filter { it.issue eq markdownProcessingContext.issue }
            .firstOrNull()
            ?.attachments
            ?.filter { it.name eq destination }
            ?.toList()
            ?.firstOrNull { issueAttachmentSecurityService.isAccessible(it) }
    }

    private fun imageAwareUrl(currentIssueAttachment: XdIssueAttachment): String {
        // Images whose MIME type, lowercased, is listed in formatsToConvertToPNG get a 500 by 500
        // URL; all others get the unsized URL. The URL is relative unless absoluteUrls is set.
        if (currentIssueAttachment.isImage() &&
            XdAttachmentThumbnail.formatsToConvertToPNG.contains((currentIssueAttachment.mimeType ?: "").lowercase())
        ) {
            return currentIssueAttachment.fileUrl(
                500,
                500,
                !markdownProcessingContext.absoluteUrls
            )
        }

        return currentIssueAttachment.fileUrl(null, null, !markdownProcessingContext.absoluteUrls)
    }

    /**
     * Collects only literal text and line breaks, so emphasis and other markup inside the alt text
     * are flattened.
     */
    private class AltTextVisitor : AbstractVisitor() {
        private val sb = StringBuilder()
        internal val altText: String get() = sb.toString()
        override fun visit(text: Text) { sb.append(text.literal) }
        override fun visit(softLineBreak: SoftLineBreak) { sb.append('\n') }
        override fun visit(hardLineBreak: HardLineBreak) { sb.append('\n') }
    }
}
