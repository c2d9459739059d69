/*
 * Returns the fixed description text for the list of owned default values and ignores the builder
 * argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object OwnedDefaultValuesListDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "List of owned values that will be used as the default value for this field."
    }
}
