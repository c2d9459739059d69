/*
 * Supplies the add-comment key combination: Ctrl plus Alt plus C.
 */
package jetbrains.charisma.shortcuts

object AddCommentShortcutKey : Function0<KeyKt> {
    override operator fun invoke(): KeyKt {
        return (CTRL + ALT) + "C";
    }
}
