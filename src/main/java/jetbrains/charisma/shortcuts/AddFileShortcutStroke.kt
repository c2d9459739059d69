/*
 * Binds the given stroke to a lambda yielding AddFileShortcutKey's combination.
 */
package jetbrains.charisma.shortcuts

object AddFileShortcutStroke : Function1<BaseKeyStroke, Unit> {
    override operator fun invoke(newKeyStroke: BaseKeyStroke) {
        newKeyStroke.bind { AddFileShortcutKey() };
    }
}
