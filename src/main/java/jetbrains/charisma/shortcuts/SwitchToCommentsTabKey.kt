/*
 * Supplies the fixed Ctrl+Shift+C combination as a parameterless function object.
 */
package jetbrains.charisma.shortcuts

internal object SwitchToCommentsTabKey : () -> KeyKt {
    override fun invoke(): KeyKt = CTRL + SHIFT + ("C")
}
