/*
 * Returns Ctrl+Enter; editing it leaves SubmitErrorReportShortcutKey's identical combination
 * unchanged.
 */
package jetbrains.charisma.shortcuts

object SubmitShortcutKey : () -> KeyKt {
    override fun invoke(): KeyKt = CTRL + KeyList.ENTER
}
