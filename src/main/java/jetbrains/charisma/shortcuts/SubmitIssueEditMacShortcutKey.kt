/*
 * Returns Cmd+Enter, the same combination SubmitMacShortcutKey returns, each defined separately.
 */
package jetbrains.charisma.shortcuts

object SubmitIssueEditMacShortcutKey : () -> KeyKt {
    override fun invoke(): KeyKt = CMD + KeyList.ENTER
}
