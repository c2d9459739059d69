package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Description for the get-all method; trimIndent also drops the blank first and last lines.
 */
internal object GetAllDoc : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any {
    return """
        Get the list of all available link types in the system.
        """.trimIndent()
  }
}
