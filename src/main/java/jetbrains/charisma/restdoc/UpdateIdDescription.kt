/*
 * Returns the update method's id path-segment description as given at construction.
 */
package jetbrains.charisma.restdoc

internal class UpdateIdDescription constructor(private val idDescription: String) : () -> String {
    override fun invoke(): String {
        return idDescription
    }
}
