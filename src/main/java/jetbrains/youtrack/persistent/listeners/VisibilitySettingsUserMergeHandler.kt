/*
 * Replaces a user with another in the permittedUser sets of comments, issues and attachments that
 * name them. Deletion takes the same path, with the successor as target. Guests are never added,
 * so with a guest target the old user is only removed.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.XdVisibilityEntity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdIssueComment

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@Component
class VisibilitySettingsUserMergeHandler : UserMergeHandler {
    override val priority = 10000

    override fun userMerged(from: XdUser, into: XdUser) {
        val comments = XdIssueComment.query(XdIssueComment::permittedUser contains from).asIterable()
        val issues = XdIssue.query(XdIssue::permittedUser contains from).asIterable()
        val attachments = XdIssueAttachment.query(XdIssueAttachment::permittedUser contains from).asIterable()
        // All three queries are gathered into one list before any set is changed.
        val entities: List<XdVisibilityEntity> = comments + issues + attachments

        entities.forEach {
            it.permittedUser.remove(from)
            // With a guest target, the entity only loses the old user and grants no visibility to
            // the guest.
            if (!into.isGuest) it.permittedUser.add(into)
        }
    }

    override fun userDeleted(deleted: XdUser, successor: XdUser) {
        // Deletion hands the deleted user's visibility over to the successor.
        userMerged(deleted, successor)
    }
}
