/*
 * Combines CTRL with numeric key code 107 for the Firefox binding in
 * ExpandCollapseExceptionsIdeaShortcut.
 */
package jetbrains.charisma.shortcuts

internal object ExpandCollapseExceptionsIdeaFirefoxKey : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    val shortcutResult = CTRL.plus(107)
    return shortcutResult
  }
}
