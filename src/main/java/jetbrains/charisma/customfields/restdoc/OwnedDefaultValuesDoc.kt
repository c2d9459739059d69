/*
 * Supplies fixed description text for owned-field defaults: one text for the field-level default
 * set and one for the values each project applies to new issues.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object OwnedDefaultValuesDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Default set of values used for this field."
    }
}

internal object ProjectOwnedDefaultValuesDoc : (GapDocStringBuilder) -> String {
    override operator fun invoke(builder: GapDocStringBuilder) = "Values that will be set to the new issue by default."
}
