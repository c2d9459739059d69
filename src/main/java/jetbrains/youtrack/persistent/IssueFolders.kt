/*
 * Resolves a folder id to a tag, a saved query or a project. After lowercasing, "$t$-" and "$s$-"
 * prefixes select tags and saved queries, and any other id is treated as a project short name. Tag
 * and query ids end in a numeric local id, which is joined with the entity type id to load the
 * entity. An unparsable, removed, misnamed or unreadable folder gives null, but a project the user
 * cannot read throws.
 */
package jetbrains.youtrack.persistent

import java.util.Locale
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd
import mu.KLogging
import webr.framework.controller.BaseApplication

object IssueFolders : KLogging() {

    fun findById(folderId: String?): XdIssueFolder? {
        // Uses Locale.ROOT so prefix checks do not depend on the default locale. A null or empty
        // id gives null.
        val fqFolderId = folderId?.toLowerCase(Locale.ROOT) ?: return null
        if (fqFolderId.isEmpty()) {
            return null
        }

        return when {
            // Skips the prefix and its dash, so "$t$-bugs-12" becomes "bugs-12".
            isTag(fqFolderId) -> XdIssueTag.fromId(fqFolderId.substring("\$t\$".length + 1))
            isSavedQuery(fqFolderId) -> XdSavedQuery.fromId(fqFolderId.substring("\$s\$".length + 1))
            else -> findReadableProject(fqFolderId)
        }
    }

    fun findReadableProject(shortName: String, user: XdUser = xdLoggedInUser): XdProject? =
            XdProject.findByKey(shortName)?.also {
                // An unknown key gives null. A project the user lacks READ_PROJECT_BASIC on throws
                // SecurityException with the localized not-found message.
                if (!security.hasPermission(user, Permission.READ_PROJECT_BASIC, it)) {
                    throw SecurityException(localizer.localizedMsg("Project.Project_with_key_{0}_is_not_found", shortName))
                }
            }

    private fun isSavedQuery(version: String) = version.startsWith("\$s\$-")

    private fun isTag(version: String) = version.startsWith("\$t\$-")

    // folderId has the form "<name>-<localId>"; the name part must match the folder's current name
    fun <T : XdWatchFolder> XdEntityType<T>.fromId(folderId: String): T? {
        if (folderId.isEmpty()) {
            return null
        }
        val typeId = persistentEntityStore.getEntityTypeId(entityType)
        // Splitting at the last dash lets names contain dashes, so "my-bugs-12" splits into
        // "my-bugs" and "12".
        val dashIndex = folderId.lastIndexOf("-")
        if (typeId == -1 || dashIndex == -1) {
            return null
        }
        val idStr = folderId.substring(dashIndex + 1)
        val localId: Int
        try {
            localId = idStr.toInt()
        } catch (e: NumberFormatException) {
            // A non-numeric tail is logged, with the Referer and URI if a request exists, and
            // gives null.
            logger.warn("Failed to parse WatchFolder id: " + idStr)
            if (BaseApplication.getRequest() != null) {
                logger.warn("Refferer " + BaseApplication.getRequest().getHeader("Referer"))
                logger.warn("Request: " + BaseApplication.getRequest().requestURI, e)
            }
            return null
        }

        val id = PersistentEntityId(typeId, localId)
        return try {
            val entity = DnqUtils.fromPersistentId(id).toXd<T>()
            val name = folderId.substring(0, dashIndex)
            // Names are compared ignoring case, and an empty name part is rejected.
            if (name.isEmpty() || !name.equals(entity.name, true)) {
                return null
            } else if (!entity.isAccessible(Operation.READ, xdLoggedInUser)) {
                logger.warn("WatchFolder id: " + idStr + " is not accessible")
                return null
            } else {
                entity
            }
        } catch (exception: EntityRemovedInDatabaseException) {
            logger.warn("WatchFolder id: " + idStr + " was removed")
            null
        }
    }

}
