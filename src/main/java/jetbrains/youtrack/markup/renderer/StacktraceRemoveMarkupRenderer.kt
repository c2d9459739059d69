/*
 * Writes a stack trace node's text into plain-text output with every backtick removed, leaving all
 * other characters as they are.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.exodus.core.dataStructures.NanoSet
import jetbrains.youtrack.markup.extensions.StacktraceNode
import jetbrains.youtrack.parser.StringReplace

import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.text.TextContentNodeRendererContext

class StacktraceRemoveMarkupRenderer(private val context: TextContentNodeRendererContext) : NodeRenderer {

    /**
     * Claims StacktraceNode as its one node type.
     */
    override fun getNodeTypes(): Set<Class<out Node>> = NanoSet(StacktraceNode::class.java)

    override fun render(node: Node) {
        val stacktrace = (node as StacktraceNode).stacktrace
        // The contains check skips the replace call when there is no backtick to strip.
        context.writer.write(
            if (stacktrace.contains('`'))
                StringReplace.replaceAll(stacktrace, "`", "")
            else stacktrace
        )
    }
}
