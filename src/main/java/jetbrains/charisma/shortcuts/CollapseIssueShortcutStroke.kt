/*
 * Binds the given stroke to a lambda yielding CollapseIssueShortcutKey's Left arrow.
 */
package jetbrains.charisma.shortcuts

object CollapseIssueShortcutStroke : Function1<BaseKeyStroke, Unit> {
    override operator fun invoke(newKeyStroke: BaseKeyStroke) {
        newKeyStroke.bind { CollapseIssueShortcutKey() };
    }
}
