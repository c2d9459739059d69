/*
 * Returns the fixed one-sentence description of the list-all operation; the builder parameter is
 * never read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GetAllUsersDoc : (GapDocStringBuilder) -> String {
    override fun invoke(getAll: GapDocStringBuilder): String {
        return "Get the list of all available sets of users in YouTrack."

    }
}
