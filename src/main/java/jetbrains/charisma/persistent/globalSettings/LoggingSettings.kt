/*
 * Exposes the server's debug logging categories as a singleton settings entity that stores nothing
 * itself: every read and write goes straight through logFileService via the shared companion
 * delegate. updateFrom copies only debugCategories from an incoming entity, and access is gated by
 * admin read and update permissions.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.api.misc.logFileService
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.util.SingletonEntity
import kotlin.reflect.KProperty

class LoggingSettings : SingletonEntity(){
    var debugCategories: Iterable<String> by nullableDelegate { delegate }

    companion object {
        val delegate = object : PropertyDelegate<LoggingSettings, Iterable<String>>(simple()) {
            // Sorts whatever the service returns, so ["b","a"] is reported as ["a","b"].
            override fun getValue(thisRef: LoggingSettings, property: KProperty<*>): List<String> {
                return (logFileService.getDebugCategories()).sorted()
            }

            // Passes the new collection to the service unchanged; nothing is sorted here.
            override fun setValue(thisRef: LoggingSettings, property: KProperty<*>, value: Iterable<String>) {
                logFileService.setDebugCategories(value)
            }
        }
    }

    override fun updateFrom(that: Entity) {
        this.apply(that, LoggingSettings::debugCategories)
    }

    override fun canAccess(): Boolean {
        return xdLoggedInUser.hasPermission(Permission.ADMIN_READ_APP)
    }

    override fun canUpdate(): Boolean {
        return xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)
    }
}
