/*
 * Returns the description for the outward name field as one trimmed line; the builder argument is
 * not used.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object OutwardNameDoc : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any {
    return """
        The localized outward name of the issue link type. It is present and can be updated only for predefined issue link types in localized YouTrack installations.
        """.trimIndent()
  }
}
