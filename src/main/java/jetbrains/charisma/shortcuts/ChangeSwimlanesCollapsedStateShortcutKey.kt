/*
 * Supplies Ctrl plus Shift combined with the numeric key code 220.
 */
package jetbrains.charisma.shortcuts

object ChangeSwimlanesCollapsedStateShortcutKey : Function0<KeyKt> {
    override operator fun invoke(): KeyKt {
        return (CTRL + SHIFT) + 220;
    }
}
