/*
 * Binds the Ctrl+Shift+H combination from SwitchToHistoryTabKey onto the given keystroke.
 */
package jetbrains.charisma.shortcuts

internal object SwitchToHistoryTabShortcut : (BaseKeyStroke) -> Unit {
    override fun invoke(keyStroke: BaseKeyStroke) {
        keyStroke.bind { SwitchToHistoryTabKey() }
    }
}
