/*
 * Clears read sharing from watch folders whose owner lacks the SHARE_WATCH_FOLDER permission,
 * running as a background job when the system property is set. apply reads folders shared with any
 * user or group in pages of 500, all inside one transaction. fixFolder clears a folder's sharing
 * and reports whether it did. A cleared folder no longer matches the query, so the offset grows
 * only by folders left unchanged. The loop ends when a page comes back empty.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.XdWatchFolder
import kotlinx.dnq.query.drop
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList
import mu.KLogging

open class RefactoringFixPublicWatchFolders : XdRefactoring() {

    companion object : KLogging()

    override fun shouldApply() = java.lang.Boolean.getBoolean("jetbrains.youtrack.refactoring.refactoringFixPublicTags")

    override fun apply() {
        userActionJobContainer.submitJobIfAbsent("RefactoringFixPublicWatchFolders") {
            transactional {
                // skip counts matching folders that stay shared. For example, if 3 folders in a
                // page of 500 have owners who may share, the next query drops those 3 and reads
                // the rest from the start.
                var skip = 0
                val top = 500
                var goOn: Boolean
                do {
                    goOn = false
                    val tags = XdWatchFolder.query(
                        XdWatchFolder::permittedReadUsers.isNotEmpty() or
                            XdWatchFolder::permittedReadUserGroups.isNotEmpty()
                    ).drop(skip).take(top).toList()
                    tags.forEach {
                        goOn = true
                        // folders left unchanged still match the query, so step over them next time
                        if (!fixFolder(it)) {
                            skip++
                        }
                    }
                    // Flushing after each page writes out the cleared links before the same query
                    // runs again with the new offset.
                    flush()
                } while (goOn)
            }
        }
    }

    /**
     * Returns true only when the folder's sharing was cleared. An owner allowed to share, or any
     * exception, gives false, so the folder is added to skip.
     */
    private fun fixFolder(folder: XdWatchFolder) = try {
        if (!folder.owner.hasPermission(Permission.SHARE_WATCH_FOLDER)) {
            logger.info("Fix folder ${folder.name} of user ${folder.owner.login}")
            folder.permittedReadUserGroups.clear()
            folder.permittedReadUsers.clear()
            true
        } else false
    } catch (ex: Exception) {
        logger.warn("Can't fix folder ${folder.xdId}", ex)
        false
    }

}
