/*
 * Extension members that tie issues and comments to a user's draft comments and to their
 * reactions.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.reaction.XdReaction
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull

/**
 * Returns the user's first draft comment for this issue, or null if the user has none for it; the
 * user defaults to the logged-in user.
 */
fun XdIssue.findCommentDraft(
        user: XdUser = xdLoggedInUser
): XdDraftComment? = user.draftComments.firstOrNull(XdDraftComment::issue eq this)

/**
 * This is a zero-to-many link that is cleared when the target reaction is deleted.
 */
val XdIssueComment.reactions: XdMutableQuery<XdReaction> by xdLink0_N(XdReaction, onTargetDelete = OnDeletePolicy.CLEAR)
