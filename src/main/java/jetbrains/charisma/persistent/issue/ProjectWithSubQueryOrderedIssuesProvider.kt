/*
 * Narrows a project's ordered issue list with an extra query string. The sub-query is joined onto
 * the inherited project query, and issues are fetched through getIssuesWithSubQuery with that same
 * sub-query.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.sortOrder.ProjectOrderedIssuesProvider
import jetbrains.charisma.persistent.sortOrder.joinQueries
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

class ProjectWithSubQueryOrderedIssuesProvider(val subQuery: String, project: XdProject, unresolvedOnly: Boolean) : ProjectOrderedIssuesProvider(project, unresolvedOnly), IssueFolderWithSubQuery {
    /**
     * The qualified super makes the project provider's query the base of the join.
     */
    override fun getQuery() = joinQueries(super<ProjectOrderedIssuesProvider>.getQuery(), subQuery)

    /**
     * Only the entity iterable of the sub-query result is returned.
     */
    override fun getIssues(user: XdUser, context: IContext, secure: Boolean, sort: Boolean): Iterable<Entity> =
            getIssuesWithSubQuery(user, context, secure, sort, subQuery).entityIterable
}
