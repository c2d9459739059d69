/*
 * Supplies CTRL plus SPACE as the key combination that ForceCompleteBinding registers.
 */
package jetbrains.charisma.shortcuts

object ForceCompleteKeys : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return CTRL + KeyList.SPACE
  }
}
