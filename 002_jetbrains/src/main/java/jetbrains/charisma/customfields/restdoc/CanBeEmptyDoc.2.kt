package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Describes canBeEmpty: true allows an empty issue value, false does not.
 */
internal object CanBeEmptyDoc : (GapDocStringBuilder) -> String {
        override fun invoke(doc: GapDocStringBuilder): String {
            return "If true, this field can have empty value in the issue, otherwise false."
        }
}
