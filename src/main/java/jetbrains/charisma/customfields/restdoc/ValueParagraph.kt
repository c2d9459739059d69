/*
 * Returns the opening paragraph of IssueFieldDoc as a fixed sentence; the builder argument is
 * unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ValueParagraph : ((GapDocStringBuilder) ->
Any) {
    override fun invoke(it: GapDocStringBuilder) = "Represents the value of the custom field in the particular issue."
}
