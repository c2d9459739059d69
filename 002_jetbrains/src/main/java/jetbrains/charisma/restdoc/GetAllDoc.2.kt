package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Ignores the builder argument and returns the fixed summary for the get-all method.
 */
internal object GetAllDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "Get all saved searches that are visible to the current user."
}
