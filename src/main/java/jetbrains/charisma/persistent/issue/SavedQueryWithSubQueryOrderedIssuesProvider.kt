/*
 * Narrows a saved query's ordered issue list with an extra query string. The sub-query is joined
 * onto the saved query's own query, and issues are fetched through getIssuesWithSubQuery with that
 * same sub-query.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.sortOrder.SavedQueryOrderedIssuesProvider
import jetbrains.charisma.persistent.sortOrder.joinQueries
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdSavedQuery

class SavedQueryWithSubQueryOrderedIssuesProvider(val subQuery: String, savedQuery: XdSavedQuery, unresolvedOnly: Boolean) : SavedQueryOrderedIssuesProvider(savedQuery, unresolvedOnly), IssueFolderWithSubQuery {
    override fun getQuery() = joinQueries(super.getQuery(), subQuery)

    /**
     * Only the entity iterable of the sub-query result is returned.
     */
    override fun getIssues(user: XdUser, context: IContext, secure: Boolean, sort: Boolean): Iterable<Entity> =
            getIssuesWithSubQuery(user, context, secure, sort, subQuery).entityIterable
}
