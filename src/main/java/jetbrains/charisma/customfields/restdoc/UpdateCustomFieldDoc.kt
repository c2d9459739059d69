/*
 * Returns the description sentence for updating a custom field by its ID and does not use the
 * builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UpdateCustomFieldDoc : Function1<GapDocStringBuilder, String> {
    override fun invoke(builder: GapDocStringBuilder) = "Update the custom field with the specific ID."
}
