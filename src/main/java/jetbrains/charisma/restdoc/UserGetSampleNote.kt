/*
 * Returns a note saying the sample request comes from a user with restricted permissions.
 */
package jetbrains.charisma.restdoc

internal object UserGetSampleNote : () -> String {
    override fun invoke(): String = "This sample shows GET request from a user with restricted permissions."
}
