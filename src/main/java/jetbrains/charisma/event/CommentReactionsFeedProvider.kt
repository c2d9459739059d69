/*
 * Builds a paged feed by loading every comment of the author, sorting them by creation time, and
 * expanding each into one item per reaction, with no state kept between calls.
 */
package jetbrains.charisma.event

import jetbrains.charisma.persistent.CommentReactionsFeedItem
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.reactions
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

/**
 * The reactions to a user's comments, newest comments first, as they stand now.
 */
@Component
class CommentReactionsFeedProvider : ReactionsFeedProvider {
    /**
     * Paging counts reactions, not comments: with skip 2 and top 3, items 3 to 5 of the flattened
     * list are returned. With skipOwnReactions set, reactions by the comment's own author are
     * dropped before paging.
     */
    override fun loadReactionsFeed(commentAuthor: XdUser, top: Int, skip: Int, skipOwnReactions: Boolean): Sequence<CommentReactionsFeedItem> =
            XdIssueComment.query(XdIssueComment::author eq commentAuthor).asSequence()
                    .sortedByDescending { it.created }
                    .flatMap { comment ->
                        comment.reactions.asSequence()
                                .filter { !skipOwnReactions || it.author != commentAuthor }
                                .map { CommentReactionsFeedItem(comment, it, comment.created ?: 0) }
                    }
                    .drop(skip)
                    .take(top)
}
