package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CanBeEmptyDoc : (GapDocStringBuilder) -> Any {
    /**
     * Ignores the builder and always returns this single fixed sentence.
     */
    override fun invoke(doc: GapDocStringBuilder) = """Indicates whether this field can have empty value in the issue."""
}
