/*
 * An issue-tag provider narrowed by an extra query. getQuery joins the superclass's tag query with
 * subQuery. getIssues delegates to getIssuesWithSubQuery with the same subQuery and returns its
 * entity iterable, so the user, context, secure and sort arguments are passed through unchanged.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.sortOrder.IssueTagOrderedIssuesProvider
import jetbrains.charisma.persistent.sortOrder.joinQueries
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag

class IssueTagWithSubQueryOrderedIssuesProvider(val subQuery: String,
                                                tag: XdIssueTag,
                                                unresolvedOnly: Boolean) : IssueTagOrderedIssuesProvider(tag, unresolvedOnly), IssueFolderWithSubQuery {

    override fun getQuery() = joinQueries(super.getQuery(), subQuery)

    override fun getIssues(user: XdUser, context: IContext, secure: Boolean, sort : Boolean): Iterable<Entity> {
        return getIssuesWithSubQuery(user, context, secure, sort, subQuery).entityIterable
    }
}
