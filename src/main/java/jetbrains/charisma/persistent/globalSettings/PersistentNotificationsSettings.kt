/*
 * Exposes one stored boolean, enableRestNotifications, from the notifications config entity.
 * Anyone may read it, and only users with the admin update permission may change it.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.DatabaseEntity

class PersistentNotificationsSettings: DatabaseEntity() {
    override val xdEntity: XdNotificationsConfig by entityDelegate()

    var isEnabled by boolean("enableRestNotifications")

    /**
     * Uses apply to copy just isEnabled from the incoming entity, so no other field can change
     * here.
     */
    override fun updateFrom(that: Entity) {
        apply(this, that, PersistentNotificationsSettings::isEnabled)
    }

    override fun canAccess(): Boolean = true

    override fun canUpdate(): Boolean = xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)
}
