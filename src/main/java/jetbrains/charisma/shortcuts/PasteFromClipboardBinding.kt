/*
 * Passes keyStroke a factory that builds PasteFromClipboardKey, with no OS argument given.
 */
package jetbrains.charisma.shortcuts

object PasteFromClipboardBinding: (BaseKeyStroke) -> Unit {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind { PasteFromClipboardKey() }
  }
}
