/*
 * Describes the id path segment for update, with the same text as GetIdDoc.
 */
package jetbrains.charisma.restdoc

internal object UpdateIdDoc : () -> String {
  override fun invoke(): String {
    return """
        ID of the issue link type.
        """.trimIndent()
  }
}
