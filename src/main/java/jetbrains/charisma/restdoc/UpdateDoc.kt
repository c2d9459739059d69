/*
 * Supplies description texts for update methods on visual settings, general settings, issue link
 * types, user profiles and saved searches, each ignoring its builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UpdateDoc : Function1<GapDocStringBuilder, Any>
{
	 override operator fun invoke(doc: GapDocStringBuilder): Any = "Change the Visual settings of your YouTrack service."
}

/**
 * A receiver lambda, so callers invoke it with the builder as this.
 */
internal val updateDoc: GapDocStringBuilder.() -> String = { "Update settings."
}

internal object LinkTypeUpdateDoc : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any {
    // trimIndent removes the blank first and last lines and the common indentation, yielding one
    // line of text.
    return """
        Update the specified issue link type.
        """.trimIndent()
  }
}

object AlphaUpdateDoc: (GapDocStringBuilder) -> Any {
  override fun invoke(builder: GapDocStringBuilder) = "Change settings in the specific user profile."
}

internal object SavedQueriesUpdateDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Update settings of the saved search with the specified ID."
    }
}
