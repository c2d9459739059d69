/*
 * Converts an HTML string to plain text by parsing it with Jsoup and walking the body's nodes
 * depth-first, with both visitor callbacks writing into one shared buffer.
 */
package jetbrains.charisma.service

import jetbrains.charisma.plugin.IPlainTextUtil
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.jsoup.select.NodeTraversor
import org.jsoup.select.NodeVisitor
import org.springframework.stereotype.Component

/**
 * Blocks and line breaks start new lines; a link keeps its address after its text.
 */
@Component("plainTextUtil")
class PlainTextUtil : IPlainTextUtil {
    override fun toPlainText(html: String): String {
        val text = StringBuilder()
        NodeTraversor.traverse(object : NodeVisitor {
            override fun head(node: Node, depth: Int) {
                if (node is TextNode) {
                    text.append(node.text())
                } else if (node is Element && (node.isBlock || node.normalName() == "br") && text.isNotEmpty() && !text.endsWith("\n")) {
                    // Added only when text exists and doesn't already end in a newline, so leading
                    // and repeated breaks collapse: "<p>a</p><p>b</p>" gives "a\nb".
                    text.append('\n')
                }
            }

            override fun tail(node: Node, depth: Int) {
                // Tail runs after the link's children are written; a link whose text equals its
                // href adds nothing.
                if (node is Element && node.normalName() == "a" && node.hasAttr("href") && node.attr("href") != node.text()) {
                    text.append(" (").append(node.attr("href")).append(')')
                }
            }
        }, Jsoup.parse(html).body())
        return text.toString().trim()
    }
}
