/*
 * Returns one constant description string; the builder parameter only fits the function type and
 * goes unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object EnumValuesDoc : (GapDocStringBuilder) -> String {
    override operator fun invoke(builder: GapDocStringBuilder) = "Set of enum values that can be used for this field."
}
