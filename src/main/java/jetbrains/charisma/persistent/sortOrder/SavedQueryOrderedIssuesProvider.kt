package jetbrains.charisma.persistent.sortOrder

import jetbrains.charisma.persistent.issue.getIssuesWithSubQuery
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdSavedQuery

/**
 * The issues a saved search finds, in the order the search keeps.
 */
open class SavedQueryOrderedIssuesProvider(savedQuery: XdSavedQuery, unresolvedOnly: Boolean)
    : OrderedIssuesProvider<XdSavedQuery>(savedQuery, unresolvedOnly) {

    /** The saved search is the folder the (empty) query is run in, so its own query applies. */
    override fun getIssues(user: XdUser, context: IContext, secure: Boolean, sort: Boolean): Iterable<Entity> =
            getIssuesWithSubQuery(user, context, secure, sort, "").entityIterable

    override fun getQuery(): String = issueFolder.query ?: ""
}
