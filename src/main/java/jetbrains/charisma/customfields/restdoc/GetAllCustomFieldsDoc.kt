/*
 * Returns the description of the get-all-custom-fields method as a fixed sentence and ignores the
 * builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GetAllCustomFieldsDoc : Function1<GapDocStringBuilder, String> {
    override fun invoke(builder: GapDocStringBuilder) = "Get all available custom fields in the system."
}
