/*
 * Turns bracketed checkbox markers in text into checkbox nodes, regroups bullet lists whose items
 * all start with one into checklist nodes, and renders them through the checkbox renderer. Parsing
 * runs the two post-processors in registration order. The first splits text nodes and numbers
 * checkboxes from the shared processing-context counter. The second looks for those nodes in list
 * items, so it must run after the first.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.markup.renderer.CheckboxRenderer
import org.commonmark.node.BulletList
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.Text
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

class ChecklistExtension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {
    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor(CheckboxPostProcessor())
        parserBuilder.postProcessor(BulletListPostProcessor())
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        rendererBuilder.nodeRendererFactory({ context -> CheckboxRenderer(context) })
    }

    internal class CheckboxPostProcessor : AbstractPostProcessor() {
        override fun process(node: Node): Node {
            node.accept(this)
            return node
        }

        /**
         * Only the first match in a text node is handled; text before it becomes a separate Text
         * node, text after it becomes the checkbox's label, and the original node is removed.
         */
        override fun visit(textNode: Text) {
            val text = textNode.literal
            val checkBoxesExtraction = checkBoxPatternExtractor.extract(text)

            if (checkBoxesExtraction.isEmpty()) {
                return
            }

            //only first checkbox considered
            var lastNode: Node = textNode
            val (value, start, end) = checkBoxesExtraction.first()

            // A match at offset 0 has no preceding text, so no prefix node is inserted.
            if (end != 0 && start != 0) {
                lastNode = Text(text.substring(0, start)).insertNode(lastNode)
            }

            // The counter must be set in the context before parsing; each checkbox takes its
            // current value and advances it, so checkboxes are numbered in visit order.
            val counter = markdownProcessingContext.checkboxCounter!!
            CheckboxNode(value, counter, labelText = text.substring(end)).insertNode(lastNode)
            markdownProcessingContext.checkboxCounter = (counter + 1)

            //remove textNode from AST (we have replaced it)
            textNode.unlink()
        }
    }

    internal class BulletListPostProcessor : AbstractPostProcessor() {
        override fun process(node: Node): Node {
            node.accept(this)
            return node
        }

        override fun visit(bulletList: BulletList) {
            if (bulletList !is CheckboxListNode) {
                //for multi-level lists when everything is nested in one check-list
                var isChecklist = true
                var item: Node? = bulletList.firstChild
                while (item != null) {
                    // An item qualifies when the checkbox is its first child or the first child of
                    // its first child, such as inside a paragraph. One failing item disqualifies
                    // the list, but the loop keeps going so that nested lists are still visited; a
                    // list with no items leaves isChecklist true.
                    if (!(item.firstChild is CheckboxNode || item.firstChild?.firstChild is CheckboxNode)) {
                        isChecklist = false
                    }
                    if (item is ListItem) {
                        visit(item)
                    }
                    item = item.next
                }
                if (isChecklist) {
                    // The replacement copies marker and tightness and takes over every item in
                    // order, and the original list is then unlinked; next is read before each move
                    // because appendChild detaches the node from its old parent.
                    val checkboxList = CheckboxListNode(bulletList)
                    bulletList.insertBefore(checkboxList)

                    var node = bulletList.firstChild
                    while (node != null) {
                        val nextNode: Node? = node.next
                        checkboxList.appendChild(node)
                        node = nextNode
                    }
                    bulletList.unlink()
                }
            }
        }

        /**
         * Only a bullet list in the item's last position is followed, which is how nested lists
         * are reached.
         */
        override fun visit(listItem: ListItem) {
            when (val lastChild = listItem.lastChild) {
                is BulletList -> visit(lastChild)
            }
        }
    }
}
