/*
 * Turns fenced code blocks tagged stacktrace or exception into StacktraceNode blocks after
 * parsing, and registers HTML and plain-text renderers for those nodes. A fresh visitor walks the
 * whole tree on each parse. The block's info string must equal one of the two tags exactly, so
 * other tags are left as ordinary code blocks.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.youtrack.markup.renderer.StacktraceHtmlRenderer
import jetbrains.youtrack.markup.renderer.StacktraceRemoveMarkupRenderer

import org.commonmark.node.AbstractVisitor
import org.commonmark.node.FencedCodeBlock
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer
import org.commonmark.renderer.text.TextContentRenderer

class StacktraceExtension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension, TextContentRenderer.TextContentRendererExtension {

    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor { node -> node.accept(StacktraceNodeVisitor()); return@postProcessor node }
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        rendererBuilder.nodeRendererFactory { StacktraceHtmlRenderer(it) }
    }

    override fun extend(rendererBuilder: TextContentRenderer.Builder) {
        rendererBuilder.nodeRendererFactory { StacktraceRemoveMarkupRenderer(it) }
    }

    inner class StacktraceNodeVisitor : AbstractVisitor() {
        override fun visit(fencedCodeBlock: FencedCodeBlock) {
            if ("stacktrace" == fencedCodeBlock.info || "exception" == fencedCodeBlock.info) {
                val stacktrace = fencedCodeBlock.literal

                // The new node is inserted before the block is unlinked, because the block marks
                // its position in the tree.
                fencedCodeBlock.insertAfter(StacktraceNode(stacktrace))
                fencedCodeBlock.unlink()
            }
        }
    }

}
