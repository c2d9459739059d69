/*
 * Binds the given stroke to a lambda yielding CloseShortcutKey's Escape key.
 */
package jetbrains.charisma.shortcuts

object CloseShortcutStroke : Function1<BaseKeyStroke, Unit> {
    override operator fun invoke(newKeyStroke: BaseKeyStroke) {
        newKeyStroke.bind { CloseShortcutKey() };
    }
}
