/*
 * Returns the fixed list-item text for value, second in AttributesList; two string literals are
 * joined with + into one text.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ValueItem : ((GapDocStringBuilder) ->
Any) {
    override fun invoke(it: GapDocStringBuilder) =
            "<code>value</code>: the actual value assigned to the custom field in the issue. Depending on the type of the " +
                    "field, this attribute can store a single value or an array of values."
}
