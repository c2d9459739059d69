/*
 * Returns a fixed description for changing the notification settings and does not use the builder
 * argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object NotificationsUpdateDescriptionDoc : (GapDocStringBuilder) -> Any? {
  override fun invoke(doc: GapDocStringBuilder): Any? {
    return "Change the Notification settings of your YouTrack service."
  }
}
