/*
 * Returns the constant introductory sentence for the users resource and ignores the builder it
 * receives.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UsersResourceDoc : (GapDocStringBuilder) -> String {
    override fun invoke(usersResource: GapDocStringBuilder): String {
        return "This resource lets you work with the sets of users in YouTrack."

    }
}
