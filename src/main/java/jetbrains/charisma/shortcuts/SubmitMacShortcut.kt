/*
 * Binds whatever SubmitMacShortcutKey returns, so change the combination there.
 */
package jetbrains.charisma.shortcuts

object SubmitMacShortcut : (BaseKeyStroke) -> Unit {
    override fun invoke(keyStroke: BaseKeyStroke) {
        keyStroke.bind { SubmitMacShortcutKey() }
    }
}
