/*
 * Supplies the plain Enter key, with no modifiers, for applying commands.
 */
package jetbrains.charisma.shortcuts

object ApplyCommandShortcutKey : Function0<KeyKt> {
    override operator fun invoke(): KeyKt {
        return KeyList.ENTER;
    }
}
