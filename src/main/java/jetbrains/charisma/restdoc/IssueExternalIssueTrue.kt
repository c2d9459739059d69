/*
 * Always returns true for the external issue entry and takes no input.
 */
package jetbrains.charisma.restdoc

internal object IssueExternalIssueTrue : () -> Boolean {
  override fun invoke(): Boolean = true
}
