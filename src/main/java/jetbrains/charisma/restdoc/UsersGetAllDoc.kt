/*
 * Returns the one-sentence summary for listing users and ignores the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UsersGetAllDoc : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String = "Read the list of users in YouTrack."
}
