/*
 * Supplies a fixed description of the Notifications settings and ignores the passed string
 * builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object NotificationsDescriptionDoc : (GapDocStringBuilder) -> Any? {
    override fun invoke(doc: GapDocStringBuilder): Any? {
        return "The Notifications settings of the YouTrack service."
    }
}
