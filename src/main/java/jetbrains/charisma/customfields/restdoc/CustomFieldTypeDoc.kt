/*
 * Returns the one-line description of a custom field's type and does not use the builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CustomFieldTypeDoc : Function1<GapDocStringBuilder, String> {
    override fun invoke(builder: GapDocStringBuilder) = "The type of the custom field."
}
