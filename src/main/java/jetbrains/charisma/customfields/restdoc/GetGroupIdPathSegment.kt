/*
 * Returns the id path segment's doc text exactly as given at construction.
 */
package jetbrains.charisma.customfields.restdoc

internal class GetGroupIdPathSegment(private val groupIdDoc: String) : () -> String {
    override fun invoke(): String {
        return groupIdDoc
    }

}
