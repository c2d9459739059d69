/*
 * Builds ordered lists of user groups and users to offer as visibility choices for a project or
 * issue. Group lists join the project's default visibility group with either its relevant
 * visibility groups or, when there are none, its assignee groups and team, plus the current user's
 * groups. They are deduplicated, optionally narrowed by a prefix, and ranked by
 * sortGroupsByRelevance. getRecommendedGroups and getGroupsWithoutRecommended split groups around
 * the project's relevant set. getSortedUsers lists the issue's relevant users before prefix-search
 * matches and sends both through the permission filter.
 */
package jetbrains.charisma.persistent.security

import java.util.Locale
import java.util.TreeMap
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.charisma.persistent.usages.userGroupUsagesCache
import jetbrains.charisma.plugin.userListPermissionFilter
import jetbrains.charisma.service.relevantUserService
import jetbrains.charisma.service.userFields
import jetbrains.charisma.service.userFilterService
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.ring.RingTeamApi
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.security.Permission
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.plus
import kotlinx.dnq.query.queryOf
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.query.toHashSet
import kotlinx.dnq.query.distinct
import kotlin.sequences.sequence

abstract class AbstractVisibilityOptionsProvider(
    protected val teamProvider: RingTeamApi,
    protected val queryEngine: YouTrackTransientQueryEngine,
    protected val user: Entity = loggedInUser
) {
    /**
     * A null project yields an empty query, and the default group is included only when set.
     * Without relevant visibility groups, the assignee groups and the project team stand in for
     * them.
     */
    protected fun getProjectGroups(project: XdProject?): XdQuery<XdUserGroup> {
        if (project == null) return XdUserGroup.emptyQuery()
        val defaultVisibilityGroup = project.defaultVisibilityGroup
        val defaultGroupQuery = if (defaultVisibilityGroup == null) XdUserGroup.queryOf() else (XdUserGroup.queryOf(defaultVisibilityGroup))
        return if (project.relevantVisibilityGroups.isEmpty) {
            defaultGroupQuery + userFields.getAssigneeGroups(project) + teamProvider.getProjectTeamAsQuery(project)
        } else {
            defaultGroupQuery + project.relevantVisibilityGroups
        }
    }

    protected fun getUserGroups(): XdQuery<XdUserGroup> =
        (user.toXd<XdUser>().userGroupsExcludingAllUserGroups)

    protected fun sortGroupsByName(groups: XdQuery<XdUserGroup>): Iterable<XdUserGroup> =
        groups.sortedBy(XdUserGroup::name).asIterable()

    /**
     * With a prefix, project and user groups are merged and all ranked by relevance. Without one,
     * project groups (minus the all-users group) keep query order and come first, followed by the
     * user's non-team groups ranked by relevance. The final distinct keeps first occurrences, so a
     * group in both sets stays in its project position.
     */
    protected fun getSortedGroupsForVisibility(project: XdProject?, prefix: String?): Iterable<XdUserGroup> {
        val projectGroups = getProjectGroups(project)
        val userGroups = getUserGroups()

        return if (!prefix.isNullOrEmpty()) {
            sortGroupsByRelevance(project, filterByPrefix((projectGroups + userGroups).distinct().asIterable(), prefix))
        } else {
            (
                    ((projectGroups exclude xdAllUsersGroup).asIterable() +
                            sortGroupsByRelevance(project, teamProvider.excludeTeamGroups(userGroups).asIterable()))
                            .distinct()
                    )
        }
    }

    /**
     * A project without relevant visibility groups gets no recommendations, even when it has a
     * default group.
     */
    protected fun getRecommendedGroups(project: XdProject, prefix: String?): Iterable<XdUserGroup> {
        if (project.relevantVisibilityGroups.isEmpty) return listOf()

        val defaultRelevantQuery = XdUserGroup.queryOf(project.defaultVisibilityGroup) +
                project.relevantVisibilityGroups

        return sortGroupsByRelevance(
            project,
            filterByPrefix(defaultRelevantQuery.distinct().asIterable(), prefix)
        )
    }

    /**
     * Recommended means relevant plus default, matching getRecommendedGroups, so the two lists
     * never share a group. With no relevant groups, nothing is recommended and the full visibility
     * list is returned instead. Team groups are dropped only when there is no prefix.
     */
    protected fun getGroupsWithoutRecommended(project: XdProject, prefix: String?): Iterable<XdUserGroup> {
        if (project.relevantVisibilityGroups.isEmpty) {
            return getSortedGroupsForVisibility(project, prefix)
        }

        val recommendedGroups = project.relevantVisibilityGroups.toHashSet()
        project.defaultVisibilityGroup?.let { recommendedGroups.add(it) }

        val allUserGroups = getUserGroups()
        return if (prefix.isNullOrEmpty()) {
            sortGroupsByRelevance(
                project,
                teamProvider.excludeTeamGroups(allUserGroups).asIterable()
                    .filter { it !in recommendedGroups }
            )
        } else {
            sortGroupsByRelevance(
                project,
                filterByPrefix(allUserGroups.asIterable().filter { it !in recommendedGroups }, prefix)
            )
        }
    }

    /**
     * A group counts as irrelevant when the project is null, the project has no entityId, or the
     * cache returns no usage. Irrelevant groups are keyed by name, so only the last group with a
     * given name survives.
     */
    private fun sortGroupsByRelevance(project: XdProject?, groups: Iterable<XdUserGroup>): Iterable<XdUserGroup> {
        val relevantGroups = TreeMap<Int, MutableList<XdUserGroup>>()
        val irrelevantGroups = TreeMap<String, XdUserGroup>()
        groups.forEach {
            val relevance = project?.let { p ->
                if (p.entityId == null) null
                else userGroupUsagesCache.getUsage(it, p)
            }
            if (relevance == null) {
                irrelevantGroups[it.name] = it
            } else {
                // Negated usage puts the most used groups first; equal usages share a key
                val relevanceKey = -relevance
                // Example: usages 5, 5, 4 get keys -5, -5, -4, so ties keep their insertion
                // order.
                relevantGroups.getOrPut(relevanceKey) { mutableListOf() }.add(it)
            }
        }
        // Example: usages 7 and 3 plus an unused group named A give 7, then 3, then A.
        return relevantGroups.values.flatten() + irrelevantGroups.values
    }

    protected fun getSortedUsers(
        issue: XdEntity,
        project: XdProject?,
        permission: Permission,
        prefix: String?
    ): Iterable<XdUser> {
        // A null prefix becomes empty, and matching is case-insensitive through Locale.ROOT
        // lowercasing. With an empty prefix, only relevant users sorted by visible name are
        // returned.
        val trimmedPrefix = prefix?.trim()?.toLowerCase(Locale.ROOT) ?: ""
        val relevantUsers = relevantUserService.getRelevantUsers(trimmedPrefix, listOf(issue))
        val sortedRelevantUsers = relevantUsers.sortedBy {it.visibleName}
        if (trimmedPrefix.isEmpty()) {
            return userListPermissionFilter.filterUsers(sortedRelevantUsers)
        } else {
            // Skipping users already in relevantUsers prevents duplicates in the joined output,
            // and the permission check applies only when a project is given.
            val searchResult = userFilterService
                .searchInPrefixTree(trimmedPrefix) { it: XdUser ->
                    !(
                            it.isGuest ||
                                    it.banned ||
                                    relevantUsers.contains(it) ||
                                    (project != null && !it.hasPermissionInProject(permission, project))
                            )
                }
            // Relevant users always precede search hits, joined lazily through a sequence that
            // filterUsers consumes.
            return userListPermissionFilter.filterUsers(
                sequence {
                    yieldAll(sortedRelevantUsers)
                    yieldAll(searchResult)
                }.asIterable())
        }
    }
}
