/*
 * Supplies the fixed description of a user's ID, which matches users across YouTrack and Hub.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserRestDocIdDescription: (GapDocStringBuilder) -> String {
    /**
     * The builder argument is ignored, so every call returns the same text.
     */
    override fun invoke(doc: GapDocStringBuilder): String {
            return "ID of the user in Hub. You can use this ID for operations in Hub, and for matching users between YouTrack and Hub."
    }
}
