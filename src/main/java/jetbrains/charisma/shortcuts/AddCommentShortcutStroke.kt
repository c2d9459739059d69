/*
 * Binds the given stroke to a lambda yielding AddCommentShortcutKey's combination.
 */
package jetbrains.charisma.shortcuts

object AddCommentShortcutStroke : Function1<BaseKeyStroke, Unit> {
    override operator fun invoke(newKeyStroke: BaseKeyStroke) {
        newKeyStroke.bind { AddCommentShortcutKey() };
    }
}
