/*
 * Registers a parser post-processor that finds stack-trace frames such as
 * "com.foo.Bar.baz(Bar.java:10)" inside text nodes, and a renderer factory that draws the nodes it
 * creates. For each Text node, the post-processor splits the literal around every match. It chains
 * the pieces through insertNode, starting from the original node, then unlinks the original.
 */
package jetbrains.youtrack.markup.extensions

import java.util.Locale
import java.util.regex.Pattern

import jetbrains.youtrack.markup.renderer.ExceptionFilePathRenderer

import org.commonmark.node.Node
import org.commonmark.node.Text
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

class ExceptionFilePathExtension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {

    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor(ExceptionFilePathPostProcessor())
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        rendererBuilder.nodeRendererFactory { context -> ExceptionFilePathRenderer(context) }
    }

    class ExceptionFilePathPostProcessor : AbstractPostProcessor() {

        companion object {
            /**
             * Group 1 is the qualified method name and group 2 its dotted prefix before the
             * method. Group 4 is the file name, group 5 the extension and group 6 the line number.
             */
            private val pattern = Pattern.compile(
                // qualified method name
                "((([a-zA-Z0-9_<>`\$_]+[.])+)[.]?[0-9A-Za-z<>`,\$_\\[\\]]+)" +
                    // source file name, extension and line number
                    "[(]([a-zA-Z0-9_.]+)[.]([a-z]{1,5})[:]([0-9]+)[)]"
            )

            private val supportedExtensions = setOf("scala", "java", "kt", "cs", "py")
        }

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
                // Copies the plain text between the previous match and this one, so that text
                // keeps its place.
                if (matcher.start() != lastProcessedIndex) {
                    lastNode = Text(literal.substring(lastProcessedIndex, matcher.start())).insertNode(lastNode)
                }
                val extension = matcher.group(5).toLowerCase(Locale.ROOT)
                // Only the listed extensions become links. A match with any other extension stays
                // as its own literal text.
                val result = ReplacementResult(matcher.end(), if (extension in supportedExtensions) {
                    ExceptionFilePath(matcher.group(2), matcher.group(1), matcher.group(6), matcher.group(4), extension)
                } else {
                    Text(matcher.group(0))
                })
                result.let {
                    lastProcessedIndex = it.lastProcessedIndex
                    lastNode = it.resultNode.insertNode(lastNode)
                }
            }

            // Adds the tail after the last match. This step is skipped when a match reached the
            // end of the literal.
            if (lastProcessedIndex != literal.length) {
                Text(literal.substring(lastProcessedIndex)).insertNode(lastNode)
            }

            // The original is removed only after every piece is placed, since it anchors the first
            // insertion.
            text.unlink()
        }
    }
}
