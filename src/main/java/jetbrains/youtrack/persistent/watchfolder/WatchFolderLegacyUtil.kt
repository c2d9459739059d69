/*
 * Resolves a legacy folder id string to a folder of the receiver's entity type. It does so by
 * combining the store's type id with the number after the last dash, then loading the entity. The
 * entity is accepted only if the prefix matches its name case-insensitively and the logged-in user
 * may read it. Each failure returns null.
 */
package jetbrains.youtrack.persistent.watchfolder

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.XdWatchFolder
import kotlinx.dnq.XdEntityType
import webr.framework.controller.BaseApplication

// Legacy ids have the form "<name>-<localId>".
fun <T : XdWatchFolder> XdEntityType<out T>.findByLegacyId(folderId: String?): T? {
    if (folderId == null || folderId.isEmpty()) {
        return null
    }
    val typeId = persistentEntityStore.getEntityTypeId(entityType)
    // The last dash is used so names may contain dashes: "my-tag-42" gives the name "my-tag" and
    // the id "42".
    val dashIndex = folderId.lastIndexOf("-")
    // A type id of -1 is treated as an unknown type.
    if (typeId == -1 || dashIndex == -1) {
        return null
    }
    val idStr = folderId.substring(dashIndex + 1)
    val localId = try {
        // Non-numeric or empty suffixes, as in "tag-", fail here. They are logged together with
        // the current request's referrer and URI when a request exists.
        Integer.parseInt(idStr)
    } catch (e: NumberFormatException) {
        XdWatchFolder.logger.warn("Failed to parse WatchFolder id: $idStr")
        BaseApplication.getRequest()?.let {
            XdWatchFolder.logger.warn("Referrer ${it.getHeader("Referer")}")
            XdWatchFolder.logger.warn("Request: ${it.requestURI}", e)
        }
        return null
    }
    val id = PersistentEntityId(typeId, localId)
    try {
        // A removed entity throws EntityRemovedInDatabaseException, which is caught below.
        val folder = wrap(DnqUtils.fromPersistentId(id))
        val name = folderId.substring(0, dashIndex)
        // The name check stops a bare local id from reaching another folder. "Bugs-42" matches a
        // folder named "bugs", while "Other-42" or "-42" does not.
        if (name.isEmpty() || !name.equals(folder.name, ignoreCase = true)) {
            return null
        }
        return if (folder.isAccessible(Operation.READ, xdLoggedInUser)) {
            folder
        } else {
            XdWatchFolder.logger.warn("WatchFolder id: $idStr is not accessible")
            null
        }
    } catch (exception: EntityRemovedInDatabaseException) {
        XdWatchFolder.logger.warn("WatchFolder id: $idStr was removed")
        return null
    }

}
