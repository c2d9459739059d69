/*
 * Pages reactions on a comment author's comments by top and skip, optionally excluding the
 * author's own reactions.
 */
package jetbrains.charisma.event

import jetbrains.charisma.persistent.CommentReactionsFeedItem
import jetbrains.youtrack.core.persistent.user.XdUser

interface ReactionsFeedProvider {
    fun loadReactionsFeed(commentAuthor: XdUser, top: Int, skip: Int, skipOwnReactions: Boolean = false): Sequence<CommentReactionsFeedItem>
}
