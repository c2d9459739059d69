/*
 * Binds whatever SubmitErrorReportShortcutKey returns, so change the combination there.
 */
package jetbrains.charisma.shortcuts

object SubmitErrorReportShortcut : (BaseKeyStroke) -> Unit {
    override fun invoke(keyStroke: BaseKeyStroke) {
        keyStroke.bind { SubmitErrorReportShortcutKey() }
    }
}
