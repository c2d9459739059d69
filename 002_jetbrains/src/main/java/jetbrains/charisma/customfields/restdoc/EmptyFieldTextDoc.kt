package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object EmptyFieldTextDoc : (GapDocStringBuilder) -> Any {
    /**
     * Returns this fixed sentence; the builder argument has no effect on it.
     */
    override fun invoke(doc: GapDocStringBuilder) = """The text that is shown as a placeholder when the field is empty."""
}
