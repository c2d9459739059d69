/*
 * Keeps userGroupUsagesCache in step with each user group's securedIssues. A sync hook records
 * whether that link changed, and the async hooks then report each added or removed item to the
 * cache.
 */
package jetbrains.charisma.persistent.usages

import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.listeners.SelfRegisteredXdListener
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.toHashSet
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class UserGroupUsagesListener : SelfRegisteredXdListener<XdUserGroup>() {
    override fun updatedSyncBeforeConstraints(old: XdUserGroup, current: XdUserGroup) {
        // The flag is set before the async hook runs, so the async hook can skip the set
        // comparison when nothing changed.
        current.securedIssuesChanged = current.hasChanges(XdUserGroup::securedIssues)
    }

    override fun updatedAsync(old: XdUserGroup, current: XdUserGroup) {
        if (current.securedIssuesChanged) {
            // For example, old {a,b} and current {b,c} report c as added and a as removed.
            with(Pair(old.securedIssues.toHashSet(), current.securedIssues.toHashSet())) {
                with(userGroupUsagesCache) {
                    (second - first).forEach { groupAdded(current, it) }
                    (first - second).forEach { groupRemoved(current, it) }
                }
            }
        }
    }

    override fun removedAsync(removed: XdUserGroup) {
        with(userGroupUsagesCache) {
            // Every item still linked to the deleted group is reported as removed.
            removed.securedIssues.asSequence().forEach { groupRemoved(removed, it) }
        }
    }
}
