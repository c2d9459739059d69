/*
 * Supplies CTRL+ALT with the number 61 rather than a string, for Firefox only.
 */
package jetbrains.charisma.shortcuts

object IncreaseIssueVisibilityFirefoxKeys : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return CTRL + ALT + 61
  }
}
