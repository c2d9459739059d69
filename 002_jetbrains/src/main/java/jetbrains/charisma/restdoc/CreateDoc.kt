package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Description for the create method, returned as trimmed fixed text.
 */
internal object CreateDoc : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any {
    return """
        Create a new issue link type.
        """.trimIndent()
  }
}
