/*
 * Writes security-log entries when a non-draft issue's deleted flag changes and when it is
 * removed. A flag change logs marking for removal or restoration, adding any shortName-number
 * pairs from projectTrace.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.scheduledForRemoval
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
open class DeleteIssueListener : SelfRegisteredXdListener<XdIssue>() {

    override fun updatedSync(old: XdIssue, current: XdIssue) {
        // Drafts are skipped on this path and on removal, so deleting or restoring a draft leaves
        // no log entry.
        if (old.hasChanges(XdIssue::deleted) && !current.isDraft) {
            val action = if (current.deleted) "has been marked for removal" else "has been restored"
            if (current.projectTrace.isEmpty) {
                securityLogger.info("Issue ${current.idReadable} $action")
            } else {
                // Each trace entry becomes the project shortName and the number joined by a
                // hyphen, and entries are separated by spaces, for example A-1 B-7.
                val aka1 = current.projectTrace.asIterable().joinToString(" ") { "${it.project.shortName}-${it.numberInProject}" }
                securityLogger.info("Issue ${current.idReadable} also known as $aka1 $action")
            }
        }
    }

    override fun removedSync(removed: XdIssue) {
        // Removals are skipped when the issue's project is scheduled for removal.
        if (!removed.project.scheduledForRemoval && !removed.isDraft) {
            securityLogger.info("Issue ${removed.idReadable} (${removed.xdId}) has been removed")
        }
    }

    companion object : KSecurityLogging()
}
