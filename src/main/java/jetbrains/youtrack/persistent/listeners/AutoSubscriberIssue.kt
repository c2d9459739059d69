/*
 * Makes users watch non-draft issues when an issue is created, voted on or updated, depending on
 * each user's notification profile. onAddedEntity handles the reporter on creation.
 * onUpdatedEntity checks the voters and updated changes, then passes the logged-in user or the
 * issue's updatedBy to helpers that read the matching auto-watch flag. The vote and update paths
 * skip users who are assignees of the issue, while the creation path does not.
 */
package jetbrains.youtrack.persistent.listeners

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.userFields
import jetbrains.charisma.service.userProfileService
import jetbrains.charisma.user.NotificationsUserProfile
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.tag.watch
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

/**
 * Auto watches issue on creation/ vote/ update
 */
@LocalScoped
@Component
class AutoSubscriberIssue : AutoSubscriber {
    /**
     * Limits this subscriber to issue entities.
     */
    override fun getTargetEntityType(): String {
        return XdIssue.entityType
    }

    override fun onUpdatedEntity(change: TransientEntityChange) {
        val entity: TransientEntity = change.getTransientEntity()
        val issue: XdIssue = entity.toXd()

        if (issue.isDraft) return

        // Only a change that adds voters triggers watching; if voters were only removed, the
        // added-links query is empty.
        if (EntityOperations.hasChanges(entity, "voters") &&
            !QueryOperations.isEmpty(AssociationSemantics.getAddedLinks(change.getSnapshotEntity(), "voters"))
        ) {
            watchIssueOnVotesChange(xdLoggedInUser, issue)
        }

        // The user taken here is updatedBy, which need not be the logged-in user.
        if (EntityOperations.hasChanges(entity, "updated")) {
            watchIssueOnUpdate(issue.updatedBy, issue)
        }
    }

    override fun onAddedEntity(change: TransientEntityChange) {
        val issue: XdIssue = change.getTransientEntity().toXd()
        if (issue.isDraft) return
        if (issue.reporter.getNotificationProfile().isAutoWatchOnCreate) {
            issue.watch(issue.reporter)
        }
    }

    private fun watchIssueOnVotesChange(user: XdUser, issue: XdIssue) {
        if (user.getNotificationProfile().isAutoWatchOnVote) {
            watch(user, issue)
        }
    }

    private fun watchIssueOnUpdate(user: XdUser, issue: XdIssue) {
        if (user.getNotificationProfile().isAutoWatchOnUpdate) {
            watch(user, issue)
        }
    }

    private fun XdUser.getNotificationProfile() : NotificationsUserProfile {
        return userProfileService.getNotificationsProfile(this)
    }

    private fun watch(user: XdUser, issue: XdIssue) {
        // Assignees are left out here, so a vote or update never adds them as watchers.
        if (!user.isAssigneeIn(issue))
            issue.watch(user)
    }

    private fun XdUser.isAssigneeIn(issue: XdIssue) =
        userFields.getIssueAssignees(issue).contains(this)
}
