/*
 * Binds whatever SubmitIssueEditShortcutKey returns, so change the combination there.
 */
package jetbrains.charisma.shortcuts

object SubmitIssueEditShortcut : (BaseKeyStroke) -> Unit {
    override fun invoke(keyStroke: BaseKeyStroke) {
        keyStroke.bind { SubmitIssueEditShortcutKey() }
    }
}
