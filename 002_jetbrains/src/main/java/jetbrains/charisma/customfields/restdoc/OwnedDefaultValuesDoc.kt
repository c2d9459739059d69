package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Ignores the builder argument and always returns this fixed text.
 */
internal object OwnedDefaultValuesDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Default set of values used for this field."
    }
}
