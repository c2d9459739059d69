/*
 * Supplies plain Escape for cancelling an edit, the same key CloseShortcutKey returns.
 */
package jetbrains.charisma.shortcuts

object CancelEditShortcutKey : Function0<KeyKt> {
    override operator fun invoke(): KeyKt {
        return KeyList.ESC;
    }
}
