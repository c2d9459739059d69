/*
 * Returns the fixed sentence that introduces the attribute list, ignoring the builder argument it
 * is called with.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object AttributesParagraph : ((GapDocStringBuilder) ->
Any) {
    override fun invoke(it: GapDocStringBuilder) =
            "Each <code>IssueCustomField</code> entity, regardless of its type, has the following attributes:"
}
