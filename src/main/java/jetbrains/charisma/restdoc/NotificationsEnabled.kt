/*
 * A flag callable that always returns true without checking any condition.
 */
package jetbrains.charisma.restdoc

object NotificationsEnabled : () -> Boolean {
  override fun invoke() = true
}
