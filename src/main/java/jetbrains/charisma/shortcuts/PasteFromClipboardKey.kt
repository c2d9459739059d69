/*
 * Chains CTRL, ALT and "V", which differs from PasteFromClipboardNoPreviewKey only by lacking
 * SHIFT.
 */
package jetbrains.charisma.shortcuts

internal object PasteFromClipboardKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus(ALT).plus("V")
  }
}
