/*
 * Builds the create-custom-field description by appending two paragraphs to the given builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.p

internal object CreateCustomFieldDoc : Function1<GapDocStringBuilder, Unit> {
    override fun invoke(builder: GapDocStringBuilder) {
        // The order of these two calls sets the order of the paragraphs: the summary comes first,
        // then the list of mandatory attributes.
        builder.p(CreateCustomFieldSummary)
        builder.p(CreateCustomFieldMandatoryAttributes)
    }
}
