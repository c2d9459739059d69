/*
 * Binds the given stroke to a lambda yielding ApplyCommandShortcutKey's Enter key.
 */
package jetbrains.charisma.shortcuts

object ApplyCommandShortcutStroke : Function1<BaseKeyStroke, Unit> {
    override operator fun invoke(newKeyStroke: BaseKeyStroke) {
        newKeyStroke.bind { ApplyCommandShortcutKey() };
    }
}
