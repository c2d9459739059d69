/*
 * A predicate that always returns true for the issue ID entry.
 */
package jetbrains.charisma.restdoc

internal object IssueIdTrue : () -> Boolean {
  override fun invoke(): Boolean = true
}
