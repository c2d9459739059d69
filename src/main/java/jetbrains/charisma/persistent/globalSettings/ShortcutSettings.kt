/*
 * Exposes which stored keyboard shortcut set the server uses, kept as a primitive
 * "serverShortcuts" property on the application metadata entity. An update accepts only an id
 * found among the ShortcutsJSON descriptors, writes it and then reapplies the current shortcuts.
 * Any logged-in user may read these settings, but changing them needs ADMIN_UPDATE_APP.
 */
package jetbrains.charisma.persistent.globalSettings

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.shortcuts.ShortcutsUtil
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.youtrack.gaprest.db.XodusDatabase

open class ShortcutSettings : DatabaseEntity() {
    override val xdEntity: XdApplicationMetaData by entityDelegate()

    /**
     * When nothing is stored the property reads as "Default".
     */
    open val serverShortcuts: String
        get() = PrimitiveAssociationSemantics.get(entity, "serverShortcuts", String::class.java, null) as String?
            ?: "Default"

    override fun updateFrom(that: jetbrains.gap.resource.Entity) {
        // If the incoming entity does not provide serverShortcuts, the update leaves the stored
        // choice unchanged.
        if (that.provides(ShortcutSettings::serverShortcuts)) {
            val shortcutsId = (that as ShortcutSettings).serverShortcuts

            // For example, an id matching no descriptor skips the write and ends in a bad request,
            // so the stored value is never an unknown id.
            if (shortcuts.any { it.id == shortcutsId }) {
                PrimitiveAssociationSemantics.set(entity, "serverShortcuts", shortcutsId, String::class.java)

                ShortcutsUtil.applyCurrent()
            } else {
                throw LocalizedBadRequestException("KeyboardShortcuts.shortcuts_not_found")
            }
        }
    }

    override fun canAccess() = loggedInUserOrNull != null

    override fun canUpdate() = xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)

    /**
     * Each read queries all ShortcutsJSON entities again and wraps each one as a
     * ShortcutsDescriptor.
     */
    open val shortcuts: List<ShortcutsDescriptor> by readOnlyDelegate {
        QueryOperations.queryGetAll("ShortcutsJSON").map {
            XodusDatabase.wrap(ShortcutsDescriptor::class.java, it)
        }
    }.resource(ShortcutSettingsResourceFactory)
}
