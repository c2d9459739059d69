/*
 * Returns the one-sentence summary that forms the first paragraph of the create-custom-field
 * description, and ignores its builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CreateCustomFieldSummary : Function1<GapDocStringBuilder, String> {
    override fun invoke(builder: GapDocStringBuilder) = "Create a new custom field in the system."
}
