/*
 * Returns KeyList.DELETE each time it is invoked, acting as a key factory.
 */
package jetbrains.charisma.shortcuts

internal object DeleteIssueKey : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return KeyList.DELETE
  }
}
