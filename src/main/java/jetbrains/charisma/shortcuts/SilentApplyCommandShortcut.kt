/*
 * Binds whatever SilentApplyCommandShortcutKey returns, so change the combination there.
 */
package jetbrains.charisma.shortcuts

object SilentApplyCommandShortcut : (BaseKeyStroke) -> Unit {
    override fun invoke(keyStroke: BaseKeyStroke) {
        keyStroke.bind { SilentApplyCommandShortcutKey() }
    }
}
