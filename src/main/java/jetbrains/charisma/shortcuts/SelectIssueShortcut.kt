package jetbrains.charisma.shortcuts

/**
 * Binds whatever SelectIssueKeys returns, so change the combination there.
 */
object SelectIssueShortcut : (BaseKeyStroke) -> Unit {
    override fun invoke(keyStroke: BaseKeyStroke) {
        keyStroke.bind { SelectIssueKeys() }
    }
}
