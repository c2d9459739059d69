/*
 * Base for commonmark post-processors that walk the tree as visitors and splice new nodes in
 * beside existing ones.
 */
package jetbrains.youtrack.markup.extensions

import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Node
import org.commonmark.parser.PostProcessor

abstract class AbstractPostProcessor : AbstractVisitor(), PostProcessor {
    inner class ReplacementResult(val lastProcessedIndex: Int, val resultNode: Node)

    /**
     * Places the receiver right after insertAfterNode and returns the receiver, so inserts can
     * chain along a run of siblings.
     */
    internal fun Node.insertNode(insertAfterNode: Node): Node {
        //insert into AST the new element
        insertAfterNode.insertAfter(this)
        return this
    }
}
