/*
 * Returns the fixed description text for the field-types root resource and does not consult the
 * builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object FieldTypeResourceDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "This resource lets you read the list of supported types of custom fields in YouTrack."
    }
}
