/*
 * Binds whatever SubmitShortcutKey returns, so change the combination there.
 */
package jetbrains.charisma.shortcuts

object SubmitShortcut : (BaseKeyStroke) -> Unit {
    override fun invoke(keyStroke: BaseKeyStroke) {
        keyStroke.bind { SubmitShortcutKey() }
    }
}
