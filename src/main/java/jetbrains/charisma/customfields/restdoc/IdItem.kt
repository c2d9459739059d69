/*
 * Returns the fixed list-item text for the id attribute, fourth in AttributesList.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IdItem : ((GapDocStringBuilder) ->
Any) {
    override fun invoke(it: GapDocStringBuilder) =
            "<code>id</code>: the entity ID of the issue custom field."
}
