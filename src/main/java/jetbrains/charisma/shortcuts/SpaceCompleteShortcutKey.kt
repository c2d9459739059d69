/*
 * Returns the bare Space key from KeyList, with no modifier added.
 */
package jetbrains.charisma.shortcuts

object SpaceCompleteShortcutKey : () -> KeyKt {
    override fun invoke(): KeyKt = KeyList.SPACE
}
