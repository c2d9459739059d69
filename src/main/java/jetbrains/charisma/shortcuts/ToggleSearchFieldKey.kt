/*
 * Supplies the Escape key from KeyList as a parameterless function object.
 */
package jetbrains.charisma.shortcuts

internal object ToggleSearchFieldKey : () -> KeyKt {
    override fun invoke(): KeyKt = KeyList.ESC
}
