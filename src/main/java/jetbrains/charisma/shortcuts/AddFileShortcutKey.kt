/*
 * Supplies the add-file key combination: Ctrl plus Alt plus A.
 */
package jetbrains.charisma.shortcuts

object AddFileShortcutKey : Function0<KeyKt> {
    override operator fun invoke(): KeyKt {
        return (CTRL + ALT) + "A";
    }
}
