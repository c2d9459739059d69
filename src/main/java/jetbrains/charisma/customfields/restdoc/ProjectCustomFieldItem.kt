/*
 * Returns the fixed list-item text for projectCustomField, the first entry that AttributesList
 * emits.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectCustomFieldItem :
        ((GapDocStringBuilder) -> Any) {
    override fun invoke(it: GapDocStringBuilder) =
            "<code>projectCustomField</code>: the reference to the settings of the custom field in the project."
}
