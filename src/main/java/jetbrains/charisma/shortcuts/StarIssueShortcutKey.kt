/*
 * Returns Ctrl+Shift+0, where the digit key is given as a string.
 */
package jetbrains.charisma.shortcuts

object StarIssueShortcutKey : () -> KeyKt {
    override fun invoke(): KeyKt = CTRL + SHIFT + "0"
}
