/*
 * Describes the id path segment and returns the trimmed one-line text.
 */
package jetbrains.charisma.restdoc

internal object GetIdDoc : () -> String {
  override fun invoke(): String {
    return """
        ID of the issue link type.
        """.trimIndent()
  }
}
