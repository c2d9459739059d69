/*
 * Tells the mentions search which issues mention a user. The superclass is given the description
 * property, while the mention check reads stored links.
 */
package jetbrains.youtrack.persistent.filter

import jetbrains.charisma.parser.MentionsIssuesProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import org.springframework.stereotype.Component

/**
 * The issues whose descriptions mention a user.
 */
@Component
class IssueMentionsProvider : MentionsIssuesProvider<XdIssue>(XdIssue::description) {
    /**
     * Reads the stored mentionedUsers links, not the description text.
     */
    override fun isMentioned(issue: XdIssue, user: XdUser): Boolean = issue.mentionedUsers.contains(user)

    override fun getAllItemsQuery(): XdQuery<XdIssue> = XdIssue.all()

    /**
     * The cast only widens the type argument; the same query object is returned.
     */
    @Suppress("UNCHECKED_CAST")
    override fun toIssuesQuery(query: XdQuery<out XdIssue>): XdQuery<XdIssue> = query as XdQuery<XdIssue>
}
