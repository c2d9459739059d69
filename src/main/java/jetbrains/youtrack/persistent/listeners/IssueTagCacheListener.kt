/*
 * Keeps issueTagCache in step with tag entities: additions record the owner and permitted read
 * users, updates refresh only whichever of the two changed, and removals drop both entries keyed
 * by the tag's entityId.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class IssueTagCacheListener : SelfRegisteredXdListener<XdIssueTag>() {

    override fun addedAsync(added: XdIssueTag) {
        issueTagCache.updateOwner(added)
        issueTagCache.addPermittedReadUsers(added)
    }

    override fun updatedAsync(old: XdIssueTag, current: XdIssueTag) {
        // Changes are read from the old snapshot, so an update touching neither field leaves the
        // cache alone.
        if (old.hasChanges(XdIssueTag::owner)) {
            issueTagCache.updateOwner(current)
        }
        if (old.hasChanges(XdIssueTag::permittedReadUsers)) {
            issueTagCache.addPermittedReadUsers(current)
        }
    }

    override fun removedAsync(removed: XdIssueTag) {
        issueTagCache.owners.remove(removed.entityId)
        issueTagCache.permittedReadUsers.remove(removed.entityId)
    }

}
