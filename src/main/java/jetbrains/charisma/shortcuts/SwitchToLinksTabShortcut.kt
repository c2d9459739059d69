/*
 * Binds the Ctrl+Shift+L combination from SwitchToLinksTabKey onto the given keystroke.
 */
package jetbrains.charisma.shortcuts

internal object SwitchToLinksTabShortcut : (BaseKeyStroke) -> Unit {
    override fun invoke(keyStroke: BaseKeyStroke) {
        keyStroke.bind { SwitchToLinksTabKey() }
    }
}
