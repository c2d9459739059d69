/*
 * Binds whatever ShowSimilarIssuesShortcutKey returns, so change the combination there.
 */
package jetbrains.charisma.shortcuts

object ShowSimilarIssuesShortcut : (BaseKeyStroke) -> Unit {
    override fun invoke(keyStroke: BaseKeyStroke) {
        keyStroke.bind { ShowSimilarIssuesShortcutKey() }
    }
}
