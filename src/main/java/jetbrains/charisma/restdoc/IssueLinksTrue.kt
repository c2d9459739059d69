/*
 * Always returns true for the issue links entry and takes no input.
 */
package jetbrains.charisma.restdoc

internal object IssueLinksTrue : () -> Boolean {
  override fun invoke(): Boolean = true
}
