/*
 * Returns plain Enter; editing it leaves SubmitIssueEditShortcutKey's identical combination
 * unchanged.
 */
package jetbrains.charisma.shortcuts

object SubmitSearchFieldShortcutKey : () -> KeyKt {
    override fun invoke(): KeyKt = KeyList.ENTER
}
