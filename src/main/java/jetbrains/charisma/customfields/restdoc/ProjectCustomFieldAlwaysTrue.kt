/*
 * Zero-argument predicate that returns true on every call, needing no input.
 */
package jetbrains.charisma.customfields.restdoc

internal object ProjectCustomFieldAlwaysTrue : () -> Boolean {
    override fun invoke() = true
}
