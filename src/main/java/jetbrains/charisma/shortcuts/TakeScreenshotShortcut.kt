/*
 * Binds the Ctrl+Alt+S combination from TakeScreenshotKey onto the given keystroke.
 */
package jetbrains.charisma.shortcuts

internal object TakeScreenshotShortcut : (BaseKeyStroke) -> Unit {
    override fun invoke(keyStroke: BaseKeyStroke) {
        keyStroke.bind { TakeScreenshotKey() }
    }
}
