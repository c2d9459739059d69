/*
 * Returns the resource-level description, with escaped quotes around the old API name, and ignores
 * the builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CustomFieldResourceDoc : Function1<GapDocStringBuilder, String> {
    override fun invoke(builder: GapDocStringBuilder) = "This resource lets you work with the custom fields. In the old REST API we called them \"prototypes\"."
}
