/*
 * Returns fixed descriptions of the placeholder shown for an empty field, in a defaults form typed
 * Any and a project form typed String.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object EmptyFieldTextDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = """The text that is shown as a placeholder when the field is empty."""
}

/**
 * Gives the same meaning as the defaults text above, in slightly different wording.
 */
internal object ProjectEmptyFieldTextDoc : (GapDocStringBuilder) -> String {
        override fun invoke(doc: GapDocStringBuilder): String {
            return "Text that is shown as a placeholder when field is empty."
        }
}
