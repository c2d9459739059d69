/*
 * Supplies CTRL+ALT with the string "=", registered without a browser filter.
 */
package jetbrains.charisma.shortcuts

object IncreaseIssueVisibilityKeys : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return CTRL + ALT + "="
  }
}
