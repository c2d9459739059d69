/*
 * Binds ExpandIssueKey to the given key stroke with null OS and browser arguments.
 */
package jetbrains.charisma.shortcuts

internal object ExpandIssueShortcut : Function1<BaseKeyStroke, Unit> {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind(null, null, ExpandIssueKey)
  }
}
