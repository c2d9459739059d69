/*
 * Supplies plain Escape for closing, the same key CancelEditShortcutKey returns.
 */
package jetbrains.charisma.shortcuts

object CloseShortcutKey : Function0<KeyKt> {
    override operator fun invoke(): KeyKt {
        return KeyList.ESC;
    }
}
