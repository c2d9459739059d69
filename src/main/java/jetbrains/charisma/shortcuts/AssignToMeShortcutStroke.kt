/*
 * Binds the given stroke to a lambda yielding AssignToMeShortcutKey's combination.
 */
package jetbrains.charisma.shortcuts

object AssignToMeShortcutStroke : Function1<BaseKeyStroke, Unit> {
    override operator fun invoke(newKeyStroke: BaseKeyStroke) {
        newKeyStroke.bind { AssignToMeShortcutKey() };
    }
}
