/*
 * Represents one reaction added to or removed from an issue comment at a given moment as a
 * resource entity; the persistent comment and reaction are wrapped into resource types once, at
 * construction.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.reaction.XdReaction

open class CommentReactionsFeedItem(comment: XdIssueComment? = null, reaction: XdReaction? = null, private val timestamp: Long = 0,
                                    private val added: Boolean = true) : Entity() {
    val comment: IssueComment?
    val reaction: Reaction?

    init {
        this.comment = if (comment == null) null else XodusDatabase.wrap(IssueComment::class.java, comment.entity) as IssueComment
        this.reaction = if (reaction == null) null else XodusDatabase.wrap(Reaction::class.java, reaction.entity) as Reaction
    }

    /**
     * Joins the comment id and the timestamp as strings: comment id 3-7 with timestamp 1500 gives
     * 3-71500, and a null comment gives an id starting with null.
     */
    override val id: String
        get() = comment?.id + timestamp

    fun getTimestamp(): Long {
        return timestamp
    }

    fun getAdded(): Boolean {
        return added
    }

    @Suppress("UNUSED")
    override fun canAccess(): Boolean {
        return true
    }
}
