/*
 * Supplies the fixed Ctrl+Shift+H combination as a parameterless function object.
 */
package jetbrains.charisma.shortcuts

internal object SwitchToHistoryTabKey : () -> KeyKt {
    override fun invoke(): KeyKt = CTRL + SHIFT + ("H")
}
