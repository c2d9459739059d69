/*
 * Returns the ID description string given at construction, unchanged, on every call.
 */
package jetbrains.charisma.customfields.restdoc

internal class GetByIdIdSegment(private val bundleIdDescription: String) : () -> String {
    override fun invoke(): String {
        return bundleIdDescription
    }
}
