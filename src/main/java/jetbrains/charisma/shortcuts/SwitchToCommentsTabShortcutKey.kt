/*
 * Returns Ctrl+Shift+C, built by adding both modifiers to a letter.
 */
package jetbrains.charisma.shortcuts

object SwitchToCommentsTabShortcutKey : () -> KeyKt {
    override fun invoke(): KeyKt = CTRL + SHIFT + "C"
}
