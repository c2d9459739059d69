/*
 * Returns fixed text for the resource that reads and updates a field's project defaults and
 * ignores the builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object FieldDefaultsResourceDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "This resource lets you read and update default settings of a custom field in a project."
}
