package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Ignores the builder; shares its text word for word with OwnedDefaultValuesDoc.
 */
internal object EnumDefaultValuesDoc : (GapDocStringBuilder) -> String {
    override operator fun invoke(builder: GapDocStringBuilder) = "Values that will be set to the new issue by default."
}
