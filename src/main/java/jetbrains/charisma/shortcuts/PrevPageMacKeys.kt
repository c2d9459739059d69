/*
 * Returns Ctrl plus Shift plus left arrow, PrevPageBinding's MACINTOSH factory.
 */
package jetbrains.charisma.shortcuts

object PrevPageMacKeys: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL + SHIFT + KeyList.LEFT
  }
}
