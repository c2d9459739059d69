/*
 * Flips a Markdown checkbox by rewriting its "[ ]" or "[x]" marker in the source text. Each
 * candidate edit is checked by reparsing the text and looking for the rendered checkbox at the
 * target position in the wanted state.
 */
package jetbrains.youtrack.markup

import java.util.LinkedList

import jetbrains.charisma.service.markupRenderFactory
import jetbrains.youtrack.markup.extensions.CheckboxNode
import jetbrains.youtrack.markup.extensions.checkBoxPatternExtractor

import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Node
import org.commonmark.node.Text
import org.springframework.stereotype.Service

@Service
class MarkdownCheckboxesService {
    fun updateCheckbox(newState: Boolean, position: Int, text: String): String {
        val result = checkBoxPatternExtractor.extract(text)
        // Returns the text unchanged when no rendered checkbox at this position has the opposite
        // state, for example when asked to check one that is already checked.
        val oldCheckbox = findCheckbox(text, position, !newState) ?: return text
        val replacement = if (newState) "[x]" else "[ ]"
        // Not every textual match renders as a checkbox, so try the matches from the
        // given position on until the rendered checkbox at that position changes state.
        for (tempPosition in position until result.size) {
            val start = result[tempPosition].start
            val end = result[tempPosition].end
            val newText = text.replaceRange(start, end, replacement)
            val checkbox = findCheckbox(newText, position, newState)
            if (checkbox != null) return newText
        }
        // No candidate marker produced the change, so the original text is kept.
        return text
    }

    private fun findCheckbox(text: String, position: Int, state: Boolean): CheckboxNode? {
        val root = markupRenderFactory.Builder()
            .markdown(true)
            .parse(text)
        return extractCheckboxes(root).find {
            it.position == position && it.checked == state && it.shouldRenderAsCheckbox
        }
    }

    /**
     * Walks the whole tree and keeps only the Text nodes that are CheckboxNode instances, in
     * visiting order.
     */
    private fun extractCheckboxes(node: Node): LinkedList<CheckboxNode> {
        val checkboxes = LinkedList<CheckboxNode>()
        node.accept(object : AbstractVisitor() {
            override fun visit(text: Text?) {
                if (text is CheckboxNode) checkboxes.add(text)
            }
        })
        return checkboxes
    }
}
