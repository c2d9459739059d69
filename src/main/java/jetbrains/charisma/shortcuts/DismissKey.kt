/*
 * Returns KeyList.ESC on every invocation, for DismissShortcut to bind.
 */
package jetbrains.charisma.shortcuts

internal object DismissKey : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return KeyList.ESC
  }
}
