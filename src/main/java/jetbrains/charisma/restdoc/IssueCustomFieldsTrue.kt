/*
 * A predicate that always answers true for the custom fields entry.
 */
package jetbrains.charisma.restdoc

internal object IssueCustomFieldsTrue : () -> Boolean {
  override fun invoke(): Boolean = true
}
