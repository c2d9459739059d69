/*
 * Always returns true for the votes entry and takes no input.
 */
package jetbrains.charisma.restdoc

internal object IssueVotesTrue : () -> Boolean {
  override fun invoke(): Boolean = true
}
