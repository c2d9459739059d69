/*
 * Returns the fixed summary for the method that updates a field's defaults and ignores the
 * builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UpdateFieldDefaultsDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "Update default settings for the field."
}
