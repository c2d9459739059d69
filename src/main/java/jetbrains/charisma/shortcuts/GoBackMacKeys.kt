/*
 * Supplies CTRL plus SHIFT plus UP, which GoBackBinding registers for Macintosh.
 */
package jetbrains.charisma.shortcuts

object GoBackMacKeys : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return CTRL + SHIFT + KeyList.UP
  }
}
