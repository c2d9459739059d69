/*
 * Supplies Ctrl plus Alt plus the minus character, given as a string.
 */
package jetbrains.charisma.shortcuts

object DecreaseIssueVisibilityShortcutKey : Function0<KeyKt> {
    override operator fun invoke(): KeyKt {
        return (CTRL + ALT) + "-";
    }
}
