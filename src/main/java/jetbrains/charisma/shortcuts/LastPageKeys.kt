/*
 * Returns the CTRL, SHIFT and RIGHT combination, built anew on each invoke call.
 */
package jetbrains.charisma.shortcuts

object LastPageKeys : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return CTRL + SHIFT + KeyList.RIGHT
  }
}
