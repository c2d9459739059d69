package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Description for the update method, returned as indentation-trimmed fixed text.
 */
internal object UpdateDoc : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any {
    return """
        Update the specified issue link type.
        """.trimIndent()
  }
}
