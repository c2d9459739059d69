/*
 * Replaces image nodes that point at Google Docs or goo.gl addresses with a GoogleDocumentNode,
 * and registers the renderer for that node. The visitor runs as a parser post-processor over the
 * whole parsed tree. Images with any other destination are left untouched.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.youtrack.markup.renderer.GoogleDocumentRenderer

import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Image
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

class GoogleDocsExtension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {

    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor { node ->
            node.accept(GoogleDocumentVisitor())
            node
        }
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        rendererBuilder.nodeRendererFactory { context -> GoogleDocumentRenderer(context) }
    }

    class GoogleDocumentVisitor : AbstractVisitor() {
        override fun visit(image: Image) {
            val destination = image.destination
            if (destination.startsWith("https://docs.google.com/") ||
                destination.startsWith("https://goo.gl/")
            ) {
                val googleNode = GoogleDocumentNode(image.destination)
                // Only the image's first child is moved under the new node. In CommonMark,
                // appendChild detaches that child from the image first.
                image.firstChild?.let { googleNode.appendChild(it) }
                image.insertAfter(googleNode)
                // The new node is inserted before the image is unlinked, so it takes the image's
                // place among its siblings.
                image.unlink()
            }
        }
    }
}
