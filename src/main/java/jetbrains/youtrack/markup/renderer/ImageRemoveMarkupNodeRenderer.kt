/*
 * Renders a markdown image in plain text as its destination URL alone, so the image's alt text is
 * not written.
 */
package jetbrains.youtrack.markup.renderer

import org.commonmark.node.Image
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.text.TextContentNodeRendererContext

class ImageRemoveMarkupNodeRenderer(val context: TextContentNodeRendererContext
) : NodeRenderer {
    private val textWriter = context.writer

    override fun getNodeTypes(): Set<Class<Image>> = setOf(Image::class.java)

    override fun render(node: Node) {
        // Any node that is not an image writes nothing.
        if (node is Image) {
            textWriter.write(node.destination)
        }
    }
}
