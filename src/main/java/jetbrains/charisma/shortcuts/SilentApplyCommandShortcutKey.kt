/*
 * Returns Ctrl+Shift+Enter, adding both modifiers to the KeyList Enter constant.
 */
package jetbrains.charisma.shortcuts

object SilentApplyCommandShortcutKey : () -> KeyKt {
    override fun invoke(): KeyKt = CTRL + SHIFT + KeyList.ENTER
}
