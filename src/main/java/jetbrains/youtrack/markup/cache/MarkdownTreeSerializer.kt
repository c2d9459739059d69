/*
 * Spring component that turns a commonmark node tree into a string via SerializingVisitor and back
 * via NodeTreeParser, which expects only strings that visitor produced.
 */
package jetbrains.youtrack.markup.cache

import org.commonmark.node.Node
import org.springframework.stereotype.Component

@Component
class MarkdownTreeSerializer {

    fun serialize(root: Node): String {
        val serializingVisitor = SerializingVisitor()
        root.accept(serializingVisitor)
        return serializingVisitor.result
    }

    fun deserialize(source: String): Node {
        val parser = NodeTreeParser(source)
        return parser.parse()
    }
}
