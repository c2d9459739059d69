/*
 * Returns the user groups and users that can be picked as visibility targets, either for the
 * logged-in user alone or for a context of issues or projects. Each query method picks the context
 * the same way, with issues taking precedence over projects. It asks the visibility options
 * provider for sorted or recommended entries, pages them with applySkipAndTop, and wraps each
 * entity as a REST UserGroup or User.
 */
package jetbrains.charisma.persistent.security

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.GapContext
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import kotlinx.dnq.query.asIterable
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.util.SingletonEntity
import jetbrains.youtrack.persistent.visibleGroupsSorted

class VisibilityGroups : SingletonEntity() {
  var issues: List<Issue>? by nullableDelegate()
  var projects: List<Project>? by nullableDelegate()
  var skip: Int? by nullableDelegate()
  var top: Int? by nullableDelegate()
  var prefix: String? by nullableDelegate()

  fun getVisibilityGroups(): List<UserGroup> {
    // Only this method trims and lowercases the prefix. The recommended and non-recommended
    // queries pass prefix to the provider as given.
    val prefixLowerCase = prefix?.trim()?.lowercase()

    val groups = when {
      // With no issues and no projects, the candidates are the logged-in user's visible groups,
      // and a null prefix becomes an empty string.
      issues == null && projects == null -> filterByPrefix(xdLoggedInUser.visibleGroupsSorted.asIterable(), prefixLowerCase ?: "")
      else -> {
        val sortedGroups = visibilityOptionsProviderFactory.provider.getSortedGroups((if (issues == null) projects.toProjectsContext() else issues!!.toIssuesContext()), prefixLowerCase)
        val allUsersGroup = xdAllUsersGroup
        val groupNameLowerCase = allUsersGroup.name!!.lowercase()
        // An empty prefix is contained in every name, so the all-users group is then appended
        // after the provider's groups. With the prefix "dev", it is kept only if its lowercased
        // name contains "dev".
        if (groupNameLowerCase.contains(prefixLowerCase ?: ""))
          sortedGroups + allUsersGroup
        else
          sortedGroups
      }
    }
    return applySkipAndTop(groups).map { jetbrains.youtrack.gaprest.db.XodusDatabase.wrap(UserGroup::class.java, it.entity) }

  }

  fun getRecommendedGroups(): List<UserGroup> {
    // Without issues or projects there is no context to recommend from.
    if (issues == null && projects == null)
      return listOf()

    val provider = visibilityOptionsProviderFactory.provider
    val recommendedGroups = provider.getRecommendedGroups((if (issues == null) projects.toProjectsContext() else issues!!.toIssuesContext()), prefix)
    return applySkipAndTop(recommendedGroups).map { jetbrains.youtrack.gaprest.db.XodusDatabase.wrap(UserGroup::class.java, it.entity) }
  }

  fun getGroupsWithoutRecommended(): List<UserGroup> {
    if (issues == null && projects == null) {
      // Without a context nothing counts as recommended, so the full group list is returned.
      return getVisibilityGroups()
    }

    val provider = visibilityOptionsProviderFactory.provider
    return applySkipAndTop(provider.getGroupsWithoutRecommended((if (issues == null) projects.toProjectsContext() else issues!!.toIssuesContext()), prefix)).map { jetbrains.youtrack.gaprest.db.XodusDatabase.wrap(UserGroup::class.java, it.entity) }
  }

  fun getVisibilityUsers(): List<User> {
    val provider = visibilityOptionsProviderFactory.provider
    var users: Iterable<XdUser>? = null
    when {
      // No context leaves users null, which yields an empty list below.
      issues == null && projects == null -> {
      }
      projects == null ->
        when {
          // A single issue is resolved to its entity and set as the GapContext's single container
          // before the provider is asked for that issue's users.
          issues!!.size == 1 -> {
            val issue = issues!!.first().find().xdEntity
            GapContext.getValue().setSingleContainer(issue.entity)
            users = provider.getSortedUsers(issue, prefix)
          }
          else -> users = provider.getSortedUsers((if (issues == null) projects.toProjectsContext() else issues!!.toIssuesContext()), prefix)
        }
      else -> users = provider.getSortedUsers((if (issues == null) projects.toProjectsContext() else issues!!.toIssuesContext()), prefix)
    }
    return applySkipAndTop(users ?: listOf()).map { jetbrains.youtrack.gaprest.db.XodusDatabase.wrap(User::class.java, it.entity) }
  }

  /**
   * Skips only when skip is positive, then takes top items if top is set. For 10 items with skip 2
   * and top 3, the result is items 3 to 5. A negative top makes take throw
   * IllegalArgumentException.
   */
  private fun <T> applySkipAndTop(users: Iterable<T>): Iterable<T> {
    var usersEx = users
    skip?.let {
      if (it > 0)
        usersEx = usersEx.drop(it)
    }
    top?.let {
      usersEx = usersEx.take(it)
    }
    return usersEx
  }

  override fun canAccess(): Boolean {
    return true
  }
}
