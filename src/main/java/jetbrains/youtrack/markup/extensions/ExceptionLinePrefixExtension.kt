/*
 * Registers a post-processor that turns a short leading word of a text node into a prefix node,
 * and a renderer factory for that node. An example is "at" in "  at com.foo.Bar.baz(...)". Each
 * Text node is rebuilt as the prefix node plus the remaining text, inserted after the original,
 * which is then unlinked.
 */
package jetbrains.youtrack.markup.extensions

import java.util.regex.Pattern

import jetbrains.youtrack.markup.renderer.ExceptionLinePrefixRenderer

import org.commonmark.node.Node
import org.commonmark.node.Text
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

class ExceptionLinePrefixExtension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {

    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor(ExceptionLinePostProcessor())
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        rendererBuilder.nodeRendererFactory { context ->
            ExceptionLinePrefixRenderer(context)
        }
    }

    class ExceptionLinePostProcessor : AbstractPostProcessor() {
        override fun process(node: Node): Node {
            node.accept(this)
            return node
        }

        override fun visit(text: Text) {
            val literal = text.literal
            val matcher = pattern.matcher(text.literal)
            var lastProcessedIndex = 0
            var lastNode: Node = text
            while (matcher.find()) {
                // Only group 1 goes into the node, so the spaces before the word are dropped.
                val result = ReplacementResult(matcher.end(), ExceptionLinePrefix(matcher.group(1)))
                result.let {
                    // keep the trailing space in the remaining text
                    lastProcessedIndex = it.lastProcessedIndex - 1
                    lastNode = it.resultNode.insertNode(lastNode)
                }
            }

            // This runs even without a match, so a node with no prefix is replaced by an identical
            // Text node.
            Text(literal.substring(lastProcessedIndex)).insertNode(lastNode)
            text.unlink()
        }

        companion object {
            /**
             * The pattern is anchored with ^ and has no MULTILINE flag, so it matches at most
             * once, at the start of the literal: up to five letters after optional spaces,
             * followed by a space.
             */
            private val pattern = Pattern.compile("^[ ]*([a-zA-Z]{1,5})[ ]")
        }
    }
}
