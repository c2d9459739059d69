/*
 * Binds the given stroke to a lambda yielding CollapseExpandSidebarShortcutKey's
 * Ctrl+Shift+Backspace.
 */
package jetbrains.charisma.shortcuts

object CollapseExpandSidebarShortcutStroke : Function1<BaseKeyStroke, Unit> {
    override operator fun invoke(newKeyStroke: BaseKeyStroke) {
        newKeyStroke.bind { CollapseExpandSidebarShortcutKey() };
    }
}
