/*
 * Two documentation providers return fixed text, one for the notifications resource and one for
 * its entity. Both ignore the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object NotificationsDoc : (GapDocStringBuilder) -> Any? {
    override fun invoke(doc: GapDocStringBuilder): Any? {
        return "This resource lets you work with the notification settings of your YouTrack service: " +
                "read and configure Email and Jabber server settings to enable notifications to users."
    }
}

/**
 * Unlike NotificationsDoc, the declared return type here is non-null Any rather than Any?.
 */
object notificationsEntityDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The notifications user profile settings."
    }
}
