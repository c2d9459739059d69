/*
 * Binds whatever StarIssueShortcutKey returns, so change the combination there.
 */
package jetbrains.charisma.shortcuts

object StarIssueShortcut : (BaseKeyStroke) -> Unit {
    override fun invoke(keyStroke: BaseKeyStroke) {
        keyStroke.bind { StarIssueShortcutKey() }
    }
}
