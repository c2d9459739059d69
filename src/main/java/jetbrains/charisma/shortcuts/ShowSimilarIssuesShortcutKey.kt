/*
 * Returns Ctrl+Shift+S, built by adding both modifiers to a letter.
 */
package jetbrains.charisma.shortcuts

object ShowSimilarIssuesShortcutKey : () -> KeyKt {
    override fun invoke(): KeyKt = CTRL + SHIFT + "S"
}
