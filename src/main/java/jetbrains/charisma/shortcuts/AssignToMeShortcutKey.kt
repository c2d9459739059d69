/*
 * Supplies the assign-to-me combination: Ctrl plus M, without Alt.
 */
package jetbrains.charisma.shortcuts

object AssignToMeShortcutKey : Function0<KeyKt> {
    override operator fun invoke(): KeyKt {
        return CTRL + "M";
    }
}
