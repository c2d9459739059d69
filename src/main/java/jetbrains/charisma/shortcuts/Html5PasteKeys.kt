/*
 * Supplies CTRL with the letter V as a string, registered without an OS filter.
 */
package jetbrains.charisma.shortcuts

object Html5PasteKeys : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return CTRL + "V"
  }
}
