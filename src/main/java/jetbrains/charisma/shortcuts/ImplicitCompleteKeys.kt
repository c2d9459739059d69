/*
 * Supplies the TAB key with no modifier for ImplicitCompleteBinding.
 */
package jetbrains.charisma.shortcuts

object ImplicitCompleteKeys : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return KeyList.TAB
  }
}
