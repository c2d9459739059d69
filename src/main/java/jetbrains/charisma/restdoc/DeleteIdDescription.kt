/*
 * Returns the id path-segment description passed in at construction, unchanged.
 */
package jetbrains.charisma.restdoc

internal class DeleteIdDescription constructor(private val idDescription: String) : () -> String {
    override fun invoke(): String {
        return idDescription
    }
}
