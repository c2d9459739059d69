/*
 * Moves a user's issue-related data to another account when that user is deleted or merged into
 * someone else. Both entry points run the same helpers for issue reporter and editor, comment
 * author and editor, and attachment author. They then differ for drafts and notification lists. A
 * deleted user, or one merged into the guest, loses their drafts and is simply removed from
 * notified lists. A real merge target instead takes over the drafts, votes and notification
 * entries.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdDeletedUser
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.addVote
import jetbrains.youtrack.persistent.votedIssues
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class IssueRelatedUserMergeHandler : UserMergeHandler {
    override val priority = 10000

    override fun userDeleted(deleted: XdUser, successor: XdUser) {
        // Authored content goes to the deleted-user placeholder; the successor argument is not
        // used by this method.
        reassignIssues(deleted, XdDeletedUser.get())
        reassignComments(deleted, XdDeletedUser.get())
        reassignAttachments(deleted, XdDeletedUser.get())
        deleteDraftsFor(deleted)
        reassignNotified(deleted)
    }

    override fun userMerged(from: XdUser, into: XdUser) {
        // Content merged into the guest goes to the deleted-user placeholder instead
        val actualInto = if (into.isGuest) XdDeletedUser.get() else into

        reassignIssues(from, actualInto)
        reassignComments(from, actualInto)
        reassignAttachments(from, actualInto)

        if (into.isGuest) {
            deleteDraftsFor(from)
            reassignNotified(from)
        } else {
            // Each issue the source voted for gains a vote from the target. The source's own votes
            // are not removed here.
            from.votedIssues.asSequence().forEach { it.addVote(into) }
            reassignDrafts(from, into)
            reassignNotified(from, into)
        }
    }

    private fun reassignComments(from: XdUser, into: XdUser) {
        // Author and updatedBy are queried separately, so a comment where the source is both gets
        // both fields reassigned.
        XdIssueComment.query(eq(XdIssueComment::author, from)).asIterable().forEach { it.author = into }
        XdIssueComment.query(eq(XdIssueComment::updatedBy, from)).asIterable().forEach { it.updatedBy = into }
    }

    private fun reassignIssues(from: XdUser, into: XdUser) {
        XdIssue.query(eq(XdIssue::reporter, from)).asIterable().forEach { it.reporter = into }
        XdIssue.query(eq(XdIssue::updatedBy, from)).asIterable().forEach { it.updatedBy = into }
    }

    private fun reassignDrafts(from: XdUser, into: XdUser) {
        XdIssue.query(eq(XdIssue::draftOwner, from)).asIterable().forEach { it.draftOwner = into }
    }

    private fun deleteDraftsFor(user: XdUser) {
        // Draft issues are deleted outright, in batches, rather than reassigned.
        XdIssue.query(eq(XdIssue::draftOwner, user)).processInBatchesReducingSequence { it.delete() }
    }

    private fun reassignAttachments(from: XdUser, into: XdUser) {
        XdIssueAttachment.query(eq(XdIssueAttachment::author, from)).asIterable().forEach { it.author = into }
    }

    /**
     * A null target means the user is only removed from each issue's notified list and nobody is
     * added in their place.
     */
    private fun reassignNotified(from: XdUser, into: XdUser? = null) {
        XdIssue.query(contains(XdIssue::notifiedUsers, from)).asSequence().forEach {
            it.notifiedUsers.remove(from)
            if (into != null) {
                it.notifiedUsers.add(into)
            }
        }
    }
}
