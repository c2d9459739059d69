/*
 * Returns the fixed description text for the field-type entity and ignores the builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object FieldTypeEntityDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Represents the type of a custom field in YouTrack."
    }
}
