/*
 * Supplies the HOME key alone, with no modifier, for GoToFirstBinding.
 */
package jetbrains.charisma.shortcuts

object GoToFirstKeys : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return KeyList.HOME
  }
}
