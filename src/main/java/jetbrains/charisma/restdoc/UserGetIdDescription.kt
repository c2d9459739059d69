/*
 * Returns the id description text given at construction, without changing it.
 */
package jetbrains.charisma.restdoc

internal class UserGetIdDescription(private val userIdDescription: String) : () -> String {
    override fun invoke(): String {
        return userIdDescription
    }
}
