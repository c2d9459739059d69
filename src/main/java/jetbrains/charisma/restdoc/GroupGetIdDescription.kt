/*
 * Returns the fixed text that describes the group's id path segment.
 */
package jetbrains.charisma.restdoc

internal object GroupGetIdDescription : () -> String {

    override fun invoke(): String = "Database ID of the user group in YouTrack."

}
