/*
 * Returns a fixed description for reading the notification settings and leaves the builder
 * argument unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object NotificationsGetDescriptionDoc : (GapDocStringBuilder) -> Any? {
    override fun invoke(doc: GapDocStringBuilder): Any? {
        return "Read the Notification settings of your YouTrack service."
    }
}
