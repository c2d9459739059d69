/*
 * Turns an issue or a context into the container and project that the base provider works on, then
 * delegates to it. Users are checked for READ_ISSUE. A context's single project comes from merging
 * the projects of its selected issues with its selected projects and removing duplicates. If none
 * is left, or more than one, it is null.
 */
package jetbrains.charisma.persistent.security

import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.ring.RingTeamApi
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission

/**
 * Who an issue, or the issues and projects of a context, can be made visible to. A context whose
 * issues and projects lie in one project is treated as that project; otherwise no project applies.
 */
class IssueVisibilityOptionsProviderImpl(teamProvider: RingTeamApi, queryEngine: YouTrackTransientQueryEngine) :
        AbstractVisibilityOptionsProvider(teamProvider, queryEngine), IssueVisibilityOptionsProvider {

    override fun getSortedUsers(issue: XdIssue, prefix: String?): Iterable<XdUser> =
            getSortedUsers(issue, issue.project, Permission.READ_ISSUE, prefix)

    override fun getSortedUsers(ctx: IContext, prefix: String?): Iterable<XdUser> {
        // A selected issue is preferred over a project as the container. With neither selected, no
        // user is offered.
        val container = ctx.selectedIssues.firstOrNull() ?: ctx.selectedProjects.firstOrNull() ?: return emptyList()
        return getSortedUsers(container, ctx.singleProject, Permission.READ_ISSUE, prefix)
    }

    override fun getSortedGroups(context: IContext, prefix: String?): Iterable<XdUserGroup> =
            getSortedGroupsForVisibility(context.singleProject, prefix)

    override fun getAllGroups(context: IContext): Iterable<XdUserGroup> =
            getSortedGroupsForVisibility(context.singleProject, null)

    override fun getRecommendedGroups(context: IContext, prefix: String?): Iterable<XdUserGroup> =
            context.singleProject?.let { getRecommendedGroups(it, prefix) } ?: emptyList()

    /**
     * Without a single project this falls back to the groups for no project, while
     * getRecommendedGroups returns none.
     */
    override fun getGroupsWithoutRecommended(context: IContext, prefix: String?): Iterable<XdUserGroup> =
            context.singleProject?.let { getGroupsWithoutRecommended(it, prefix) } ?: getSortedGroupsForVisibility(null, prefix)

    /**
     * Example: issues in P1 plus selected project P1 give P1; adding a project P2 gives null.
     */
    private val IContext.singleProject: XdProject?
        get() = (selectedIssues.map { it.project } + selectedProjects).distinct().singleOrNull()
}
