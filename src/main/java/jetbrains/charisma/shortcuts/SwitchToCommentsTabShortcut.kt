/*
 * Binds the Ctrl+Shift+C combination from SwitchToCommentsTabKey onto the given keystroke.
 */
package jetbrains.charisma.shortcuts

internal object SwitchToCommentsTabShortcut : (BaseKeyStroke) -> Unit {
    override fun invoke(keyStroke: BaseKeyStroke) {
        keyStroke.bind { SwitchToCommentsTabKey() }
    }
}
