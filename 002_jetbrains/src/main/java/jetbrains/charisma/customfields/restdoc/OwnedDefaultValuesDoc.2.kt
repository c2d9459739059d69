package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Ignores the builder; shares its text word for word with EnumDefaultValuesDoc.
 */
internal object OwnedDefaultValuesDoc : (GapDocStringBuilder) -> String {
    override operator fun invoke(builder: GapDocStringBuilder) = "Values that will be set to the new issue by default."
}
