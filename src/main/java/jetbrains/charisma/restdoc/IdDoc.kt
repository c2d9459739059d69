/*
 * Holds a description string given at construction and returns it unchanged on each call.
 */
package jetbrains.charisma.restdoc

internal class IdDoc(private val idDescription: String) : () -> String {
    override fun invoke() : String = idDescription
}
