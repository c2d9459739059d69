package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Fixed description of the placeholder text shown when a field is empty.
 */
internal object EmptyFieldTextDoc : (GapDocStringBuilder) -> String {
        override fun invoke(doc: GapDocStringBuilder): String {
            return "Text that is shown as a placeholder when field is empty."
        }
}
