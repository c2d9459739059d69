/*
 * Returns Ctrl plus the slash character, joined by the plus operator.
 */
package jetbrains.charisma.shortcuts

object QuickHelpKeys: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL + "/"
  }
}
