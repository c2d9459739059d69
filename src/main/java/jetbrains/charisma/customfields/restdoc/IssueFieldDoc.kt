/*
 * Builds the custom field documentation from three paragraphs, then the attribute list from
 * AttributesList, then the implementation note; the order of calls sets the order of the rendered
 * text.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

object IssueFieldDoc : (GapDocStringBuilder) -> Unit {
    override fun invoke(builder: GapDocStringBuilder) {
        with(builder) {
            p(ValueParagraph)
            p(IssueCustomFieldParagraph)
            p(AttributesParagraph)
            list(list = AttributesList)
            p(ImplementationNoteParagraph)
        }
    }
}
