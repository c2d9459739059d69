/*
 * Binds the given stroke to a lambda yielding CancelEditShortcutKey's Escape key.
 */
package jetbrains.charisma.shortcuts

object CancelEditShortcutStroke : Function1<BaseKeyStroke, Unit> {
    override operator fun invoke(newKeyStroke: BaseKeyStroke) {
        newKeyStroke.bind { CancelEditShortcutKey() };
    }
}
