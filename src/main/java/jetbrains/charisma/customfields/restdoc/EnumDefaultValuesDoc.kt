/*
 * Supplies fixed description text for enum default values: one text for the field-level default
 * list and another for the values that each project applies to new issues.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object EnumDefaultValuesDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "List of enum values that will be used as the default value for this field."
    }
}

internal object ProjectEnumDefaultValuesDoc : (GapDocStringBuilder) -> String {
    override operator fun invoke(builder: GapDocStringBuilder) = "Values that will be set to the new issue by default."
}
