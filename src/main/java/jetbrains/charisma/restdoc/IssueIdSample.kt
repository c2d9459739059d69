/*
 * Supplies the fixed sample value TST-5 for the issue ID, the same on every call.
 */
package jetbrains.charisma.restdoc

internal object IssueIdSample : () -> String {
  override fun invoke(): String = "TST-5"
}
