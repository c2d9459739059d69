/*
 * Returns the fixed description text for the default settings of an owned-type field and ignores
 * the builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object OwnedDefaultsDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Default settings for the owned-type field."
    }
}
