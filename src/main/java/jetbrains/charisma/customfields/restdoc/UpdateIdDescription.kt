/*
 * Wraps a caller-given description as a function that returns it unchanged.
 */
package jetbrains.charisma.customfields.restdoc

internal class UpdateIdDescription(private val cfIdDescription: String) : () -> String {
    override fun invoke() = cfIdDescription
}
