/*
 * Supplies CTRL plus UP, which GoBackBinding registers without an OS filter.
 */
package jetbrains.charisma.shortcuts

object GoBackKeys : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return CTRL + KeyList.UP
  }
}
