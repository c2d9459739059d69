/*
 * Supplies CMD with the letter V, which Html5PasteBinding registers for Macintosh.
 */
package jetbrains.charisma.shortcuts

object Html5PasteMacKeys : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return CMD + "V"
  }
}
