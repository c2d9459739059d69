/*
 * Chains CTRL and SHIFT with KeyList.LEFT; FirstPageShortcut binds it with null OS.
 */
package jetbrains.charisma.shortcuts

internal object FirstPageKey : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return CTRL.plus(SHIFT).plus(KeyList.LEFT)
  }
}
