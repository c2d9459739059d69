/*
 * Returns the fixed list-item text for the name attribute, third in AttributesList.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object NameItem : ((GapDocStringBuilder) -> Any) {
    override fun invoke(it: GapDocStringBuilder) =
            "<code>name</code>: the string name of the custom field."
}
