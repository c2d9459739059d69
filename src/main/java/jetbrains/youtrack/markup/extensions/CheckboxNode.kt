/*
 * Text node for one checkbox, holding its sequence number and the label text after it. Its checked
 * state is true when the literal's second character is x in either case.
 */
package jetbrains.youtrack.markup.extensions

import org.commonmark.node.Text

class CheckboxNode(literal: String,
                   val position: Int,
                   val checked: Boolean = checkedLiteral.equals(literal[1], ignoreCase = true),
                   val labelText: String?) : Text(literal) {

    val shouldRenderAsCheckbox: Boolean
        get() = parent?.parent is CheckboxListNode //tight list
                ||
                parent?.parent?.parent is CheckboxListNode //loose list
}
