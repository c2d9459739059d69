/*
 * Returns Ctrl+Enter, the same combination SubmitShortcutKey returns, each defined separately.
 */
package jetbrains.charisma.shortcuts

object SubmitErrorReportShortcutKey : () -> KeyKt {
    override fun invoke(): KeyKt = CTRL + KeyList.ENTER
}
