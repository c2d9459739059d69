/*
 * A predicate with no input that always returns true for the comments count entry.
 */
package jetbrains.charisma.restdoc

internal object IssueCommentsCountTrue : () -> Boolean {
  override fun invoke(): Boolean = true
}
