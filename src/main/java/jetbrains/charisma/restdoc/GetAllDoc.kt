/*
 * Descriptions for the get-all methods of link types, saved queries and tags; each ignores the
 * builder and returns a string.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GetAllDoc : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any {
    // trimIndent drops the raw string's blank first and last lines and its indent.
    return """
        Get the list of all available link types in the system.
        """.trimIndent()
  }
}

internal object SavedQueriesGetAllDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "Get all saved searches that are visible to the current user."
}

internal object TagsGetAllDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Get all tags that are visible to the current user."
    }
}
