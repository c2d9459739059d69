/*
 * Returns KeyList.RIGHT on each invocation, for ExpandIssueShortcut to bind.
 */
package jetbrains.charisma.shortcuts

internal object ExpandIssueKey : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return KeyList.RIGHT
  }
}
