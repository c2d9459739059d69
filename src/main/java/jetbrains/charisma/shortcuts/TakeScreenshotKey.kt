/*
 * Supplies the fixed Ctrl+Alt+S combination as a parameterless function object.
 */
package jetbrains.charisma.shortcuts

internal object TakeScreenshotKey : () -> KeyKt {
    override fun invoke(): KeyKt = CTRL + ALT + ("S")
}
