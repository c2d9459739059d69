/*
 * Keeps a caller-supplied description of the id path segment and returns it unchanged on each
 * invocation.
 */
package jetbrains.charisma.customfields.restdoc

class DeleteIdSegment(private val fieldIdDescription: String) : Function0<String> {
    override fun invoke(): String {
        return fieldIdDescription
    }
}
