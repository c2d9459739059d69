/*
 * Binds the given stroke to a lambda yielding CommandDialogShortcutKey's combination.
 */
package jetbrains.charisma.shortcuts

object CommandDialogShortcutStroke : Function1<BaseKeyStroke, Unit> {
    override operator fun invoke(newKeyStroke: BaseKeyStroke) {
        newKeyStroke.bind { CommandDialogShortcutKey() };
    }
}
