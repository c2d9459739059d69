package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Returns the same ordinal description whatever builder is passed in.
 */
internal object OrdinalDoc : (GapDocStringBuilder) -> String {
        override fun invoke(doc: GapDocStringBuilder): String {
            return "Number of this field in project."
        }
}
