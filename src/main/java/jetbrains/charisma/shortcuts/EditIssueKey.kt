/*
 * Builds a new KeyKt named F2 on each invocation, for EditIssueShortcut.
 */
package jetbrains.charisma.shortcuts

internal object EditIssueKey : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return KeyKt("F2")
  }
}
