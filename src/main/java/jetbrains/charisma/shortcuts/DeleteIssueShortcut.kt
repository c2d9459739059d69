/*
 * Binds DeleteIssueKey to the given key stroke, passing null for both OS and browser.
 */
package jetbrains.charisma.shortcuts

internal object DeleteIssueShortcut : Function1<BaseKeyStroke, Unit> {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind(null, null, DeleteIssueKey)
  }
}
