/*
 * Binds whatever SubmitIssueEditMacShortcutKey returns, so change the combination there.
 */
package jetbrains.charisma.shortcuts

object SubmitIssueEditMacShortcut : (BaseKeyStroke) -> Unit {
    override fun invoke(keyStroke: BaseKeyStroke) {
        keyStroke.bind { SubmitIssueEditMacShortcutKey() }
    }
}
