/*
 * Chains CTRL, ALT, SHIFT and "V", which adds SHIFT to the combination PasteFromClipboardKey
 * builds.
 */
package jetbrains.charisma.shortcuts

internal object PasteFromClipboardNoPreviewKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus(ALT).plus(SHIFT).plus("V")
  }
}
