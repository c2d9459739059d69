/*
 * Returns Cmd+Enter; editing it leaves SubmitIssueEditMacShortcutKey's identical combination
 * unchanged.
 */
package jetbrains.charisma.shortcuts

object SubmitMacShortcutKey : () -> KeyKt {
    override fun invoke(): KeyKt = CMD + KeyList.ENTER
}
