/*
 * Keeps project visibility settings pointing at live user groups when groups are merged or
 * deleted, and reports whether any project still uses a group. Each method runs two project
 * queries: one on the single default visibility group and one on the set of relevant visibility
 * groups.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty
import org.springframework.stereotype.Component

@Component
class ProjectUserGroupMergeHandler : UserGroupMergeHandler {
    override fun groupMerged(from: XdUserGroup, to: XdUserGroup) {
        XdProject.filter { it.defaultVisibilityGroup eq from }.asSequence().forEach { it.defaultVisibilityGroup = to }
        // In each project's relevant set, the merged-away group is swapped for the target group.
        XdProject.filter { it.relevantVisibilityGroups contains from }.asSequence().forEach {
            it.relevantVisibilityGroups.remove(from)
            it.relevantVisibilityGroups.add(to)
        }
    }

    override fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup) {
        // On deletion the default group is cleared to null rather than replaced.
        XdProject.filter { it.defaultVisibilityGroup eq deleted }.asSequence().forEach { it.defaultVisibilityGroup = null }
        XdProject.filter { it.relevantVisibilityGroups contains deleted }.asSequence().forEach { it.relevantVisibilityGroups.remove(deleted) }
    }

    override fun hasUsages(group: XdUserGroup): Boolean {
        return XdProject.filter { it.defaultVisibilityGroup eq group }.isNotEmpty ||
                XdProject.filter { it.relevantVisibilityGroups contains group }.isNotEmpty
    }
}
