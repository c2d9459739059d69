/*
 * Supplies the END key alone, with no modifier, for GoToLastBinding.
 */
package jetbrains.charisma.shortcuts

object GoToLastKeys : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return KeyList.END
  }
}
