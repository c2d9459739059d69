/*
 * Keeps the group lists of user bundles in line with group merges and deletions, and reports
 * whether any bundle still lists a group.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class BundleUserGroupMergeHandler: UserGroupMergeHandler {
    override fun groupMerged(from: XdUserGroup, to: XdUserGroup) {
        // Each bundle that lists the merged-away group gets the target group in its place.
        for (bundle in XdUsersBundle.query(XdUsersBundle::groups contains from).asSequence()) {
            bundle.groups.remove(from)
            bundle.groups.add(to)
        }
    }

    override fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup) {
        for (bundle in XdUsersBundle.query(XdUsersBundle::groups contains deleted).asSequence()) {
            // The successor group is not added; the deleted group is only removed.
            bundle.groups.remove(deleted)
        }
    }

    override fun hasUsages(group: XdUserGroup): Boolean {
        return XdUsersBundle.query(XdUsersBundle::groups contains group).isNotEmpty
    }
}
