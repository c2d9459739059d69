/*
 * Returns a fixed description of the group's Hub ID and its use for matching, ignoring the
 * builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object RingIdDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {

        return "ID of the group in Hub. Use this ID for operations in Hub, and for matching groups between YouTrack and Hub."
    }
}
