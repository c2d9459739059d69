/*
 * Returns the CMD, SHIFT and RIGHT combination, built anew on each invoke call.
 */
package jetbrains.charisma.shortcuts

object LastPageMacKeys : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return CMD + SHIFT + KeyList.RIGHT
  }
}
