/*
 * Exposes disk-related limits as a database entity: usable space is read live from the persistent
 * entity store, while timeToExhaustDisk is a stored long. Reading needs the update-app permission,
 * and deletion is always refused.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.metadata.long
import jetbrains.youtrack.core.persistent.getPersistentEntityStore
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlinx.dnq.XdEntity

open class Limitations : DatabaseEntity() {

    override val xdEntity: XdEntity by entityDelegate()

    fun getUsableSpace() = getPersistentEntityStore().usableSpace

    val timeToExhaustDisk by long()

    override fun canAccess() = xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)
    override fun canDelete(): Boolean {
        return false
    }
}
