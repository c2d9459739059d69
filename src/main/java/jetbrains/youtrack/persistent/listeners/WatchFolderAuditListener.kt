/*
 * Writes a security log entry when a watch folder is created, updated or removed, unless the
 * logged-in user is the folder's owner.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.youtrack.persistent.XdWatchFolder

import org.springframework.stereotype.Component

@Component
class WatchFolderAuditListener : SelfRegisteredXdListener<XdWatchFolder>() {

    override fun addedSync(added: XdWatchFolder) {
        logChange(added, "created")
    }

    override fun updatedSync(old: XdWatchFolder, current: XdWatchFolder) {
        // The current state is logged, so the entry shows the folder after the update.
        logChange(current, "updated")
    }

    override fun removedSync(removed: XdWatchFolder) {
        logChange(removed, "removed")
    }

    private fun logChange(added: XdWatchFolder, action: String) {
        // With no logged-in user, the change is logged whenever the folder has an owner.
        if (xdLoggedInUserOrNull != added.owner) {
            securityLogger.info("${added.readableId} for user ${added.owner.readableId} ${action}")
        }
    }

    companion object : KSecurityLogging()
}
