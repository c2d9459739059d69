/*
 * Forwards issue additions, relevant updates and removals to the caching strategy that the parent
 * issue cache currently holds, reading it anew on each event.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.listeners.SelfRegisteredXdListener
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class ParentIssueCacheListeners : SelfRegisteredXdListener<XdIssue>() {
    override fun addedAsync(added: XdIssue) {
        parentIssueCache.currentStrategy.addedOrUpdated(added)
    }

    override fun updatedAsync(old: XdIssue, current: XdIssue) {
        // Only a parent or deleted-flag change is forwarded, as an addition of the current issue;
        // all other updates are ignored.
        if (old.hasChanges(XdIssue::parent) || old.hasChanges(XdIssue::deleted)) addedAsync(current)
    }

    override fun removedAsync(removed: XdIssue) {
        parentIssueCache.currentStrategy.removed(removed)
    }
}
