/*
 * Returns the fixed list-item text for the type attribute, last in AttributesList; the backslash
 * keeps the dollar sign from starting a string template.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TypeItem : ((GapDocStringBuilder) -> Any) {
    override fun invoke(it: GapDocStringBuilder) =
            "<code>\$type</code>: the unique type of the issue custom field. " +
                    "You must provide this attribute when you update the custom field in an issue."
}
