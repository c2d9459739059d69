/*
 * Returns the resource-level description for link types, ignoring the builder and trimming the raw
 * string to one line.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LinkTypesDoc : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any {
    return """
        This resource provides operations with issue link types.
        """.trimIndent()
  }
}
