/*
 * Binds the given stroke to a lambda yielding ChangeSwimlanesCollapsedStateShortcutKey's
 * combination, which uses a numeric key code.
 */
package jetbrains.charisma.shortcuts

object ChangeSwimlanesCollapsedStateShortcutStroke : Function1<BaseKeyStroke, Unit> {
    override operator fun invoke(newKeyStroke: BaseKeyStroke) {
        newKeyStroke.bind { ChangeSwimlanesCollapsedStateShortcutKey() };
    }
}
