/*
 * Returns fixed text describing a custom field's project-related default settings and notes that
 * they differ by field type; the builder is ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object FieldDefaultsDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "Default project-related settings for the custom field. May contain different values for custom fields of different types."
}
