/*
 * Returns the second paragraph of IssueFieldDoc, which describes IssueCustomField as an abstract
 * ancestor whose concrete type depends on project settings.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueCustomFieldParagraph : ((GapDocStringBuilder) ->
Any) {
    override fun invoke(it: GapDocStringBuilder) =
            "The <code>IssueCustomField</code> is an abstract ancestor for all types of custom fields in issues. The actual " +
                    "type of the custom field depends on settings of the particular project."
}
