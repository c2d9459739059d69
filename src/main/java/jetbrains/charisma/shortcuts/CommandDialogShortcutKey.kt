/*
 * Supplies the command-dialog combination: Ctrl plus Alt plus J.
 */
package jetbrains.charisma.shortcuts

object CommandDialogShortcutKey : Function0<KeyKt> {
    override operator fun invoke(): KeyKt {
        return (CTRL + ALT) + "J";
    }
}
