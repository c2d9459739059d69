/*
 * Returns KeyList.BACKSPACE each time it is invoked, acting as a key factory.
 */
package jetbrains.charisma.shortcuts

internal object DeleteIssueBackspaceKey : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return KeyList.BACKSPACE
  }
}
