/*
 * Binds the Escape key from ToggleSearchFieldKey onto the given keystroke.
 */
package jetbrains.charisma.shortcuts

internal object ToggleSearchFieldShortcut : (BaseKeyStroke) -> Unit {
    override fun invoke(keyStroke: BaseKeyStroke) {
        keyStroke.bind { ToggleSearchFieldKey() }
    }
}
