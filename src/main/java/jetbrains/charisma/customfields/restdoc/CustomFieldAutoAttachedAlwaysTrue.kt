/*
 * A function that takes no input and returns true on every call.
 */
package jetbrains.charisma.customfields.restdoc

internal object CustomFieldAutoAttachedAlwaysTrue : Function0<Boolean> {
    override fun invoke(): Boolean = true
}
