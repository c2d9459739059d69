/*
 * Supplies the plain Left arrow key, with no modifiers, for collapsing an issue.
 */
package jetbrains.charisma.shortcuts

object CollapseIssueShortcutKey : Function0<KeyKt> {
    override operator fun invoke(): KeyKt {
        return KeyList.LEFT;
    }
}
