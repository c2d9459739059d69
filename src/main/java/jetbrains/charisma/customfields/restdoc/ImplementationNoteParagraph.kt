/*
 * Returns the closing paragraph of IssueFieldDoc, which says the generated attribute table lists
 * only name and points readers to the descendant entities.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ImplementationNoteParagraph : ((GapDocStringBuilder) ->
Any) {
    override fun invoke(it: GapDocStringBuilder): Any =
            "Because of the implementation specifics, the generated table for IssueCustomField attributes contains only the " +
                    "name attribute. See the description of the descendant entities for the supported attributes and their types."
}
