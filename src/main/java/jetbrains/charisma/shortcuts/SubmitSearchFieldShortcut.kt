/*
 * Binds whatever SubmitSearchFieldShortcutKey returns, so change the combination there.
 */
package jetbrains.charisma.shortcuts

object SubmitSearchFieldShortcut : (BaseKeyStroke) -> Unit {
    override fun invoke(keyStroke: BaseKeyStroke) {
        keyStroke.bind { SubmitSearchFieldShortcutKey() }
    }
}
