/*
 * Serves the global notification settings as one REST singleton. Its email, jabber and
 * REST-notification views all wrap the same XdNotificationsConfig entity through
 * XodusDatabase.wrap. Anyone may read them, but updates need the application admin update
 * permission.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.update
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.util.SingletonEntity

@RestPublic
class NotificationSettings : SingletonEntity() {
    /**
     * Email and jabber views use resource factories, while restSettings below is exposed without
     * one.
     */
    val emailSettings: EmailSettings by readOnlyDelegate {
        XodusDatabase.wrap(EmailSettings::class.java, XdNotificationsConfig.get().entity)
    }.resource(EmailSettingsResourceFactory)

    val jabberSettings: JabberSettings by readOnlyDelegate {
        XodusDatabase.wrap(JabberSettings::class.java, XdNotificationsConfig.get().entity)
    }.resource(JabberSettingsResourceFactory)

    /**
     * Holds only the REST-notification switch and is marked internal, unlike the two views above.
     */
    @RestInternal
    val restSettings: PersistentNotificationsSettings by readOnlyDelegate {
        XodusDatabase.wrap(PersistentNotificationsSettings::class.java, XdNotificationsConfig.get().entity)
    }

    /**
     * Passes each of the three views to update in turn, so a single request can change email,
     * jabber and REST settings together.
     */
    override fun updateFrom(that: Entity) {
        update(this, that, NotificationSettings::emailSettings)
        update(this, that, NotificationSettings::jabberSettings)
        update(this, that, NotificationSettings::restSettings)
    }

    override fun canAccess(): Boolean = true

    override fun canUpdate(): Boolean = xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)
}
