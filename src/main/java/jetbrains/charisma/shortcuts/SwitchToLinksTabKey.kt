/*
 * Supplies the fixed Ctrl+Shift+L combination as a parameterless function object.
 */
package jetbrains.charisma.shortcuts

internal object SwitchToLinksTabKey : () -> KeyKt {
    override fun invoke(): KeyKt = CTRL + SHIFT + ("L")
}
