/*
 * Returns KeyList.ENTER on each invocation, for ExplicitCompleteShortcut to bind.
 */
package jetbrains.charisma.shortcuts

internal object ExplicitCompleteKey : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return KeyList.ENTER
  }
}
