/*
 * Supplies Ctrl plus Shift plus Backspace for collapsing or expanding the sidebar.
 */
package jetbrains.charisma.shortcuts

object CollapseExpandSidebarShortcutKey : Function0<KeyKt> {
    override operator fun invoke(): KeyKt {
        return (CTRL + SHIFT) + KeyList.BACKSPACE;
    }
}
