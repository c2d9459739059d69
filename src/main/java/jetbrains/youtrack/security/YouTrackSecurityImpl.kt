/*
 * Answers permission and role questions for a user. Permission checks use the base class's
 * per-user maps from permission to projects. System users pass every permission check, and service
 * users pass only the check with no project. The per-project check binary-searches the project
 * list from the base class. Role checks query the user's role assignments by role name.
 */
package jetbrains.youtrack.security

import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.ProjectComparator
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.security.XdRole
import jetbrains.youtrack.persistent.security.XdUserRole
import jetbrains.youtrack.persistent.userRoles

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@LocalScoped
@Component("youtrackSecurityInternal")
class YouTrackSecurityImpl : AbstractYouTrackSecurity() {

  override fun getProjectsUnordered(user: XdUser, permission: Permission, includeArchived: Boolean): Collection<XdProject> {
    // A permission missing from the map yields an empty set rather than null.
    val permissionToProjectsMap = getPermissionToProjectInMemory(user, includeArchived)
    val projects = permissionToProjectsMap[permission]
    return if (projects == null) emptySet() else projects.toSet()
  }

  override fun hasPermission(user: XdUser, permission: Permission?): Boolean {
    // A null permission is looked up like any other key for ordinary users.
    return if (user.isSystem || user.isService) true else permission in getPermissionToProject(user)
  }

  override fun hasPermission(user: XdUser, permission: Permission, project: XdProject): Boolean {
    if (user.isSystem) {
      return true
    }
    val projects = getProjects(user, permission, false)
    // This is only correct if getProjects returns its list sorted by ProjectComparator. A
    // non-negative index means the project was found.
    return projects.binarySearch(project, ProjectComparator) >= 0
  }

  fun hasPermissionInGlobalProject(user: XdUser, permission: Permission): Boolean {
    // With no projects this returns true, since all over an empty sequence is true. Otherwise the
    // projects are checked one by one, stopping at the first denial.
    return if (user.isSystem) true else XdProject.all().asSequence().all { hasPermission(user, permission, it) }
  }

  fun hasRole(user: XdUser, roleName: String): Boolean {
    return user.userRoles.query(XdUserRole::role.matches(XdRole::name eq roleName)).isNotEmpty
  }

  fun hasRole(user: XdUser, project: XdProject, roleName: String): Boolean {
    // Only the first assignment with that role name is examined, even if the user holds several.
    val userRole = user.userRoles.query(XdUserRole::role.matches(XdRole::name eq roleName)).firstOrNull()
    return userRole?.let {
      // An assignment with no projects counts for every project.
      it.projects.isEmpty || it.projects.contains(project)
    } ?: false
  }

  override fun getImplementationName(localized: Boolean): String {
    return when (localized) {
      true -> localizer.localizedMsg("YouTrackSecurityImpl.Local_YouTrack_permission_management")
      else -> "Local YouTrack permission management"
    }
  }

}
