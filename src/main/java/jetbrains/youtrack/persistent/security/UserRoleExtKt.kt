/*
 * Grants a role in a project to a user or to a group, both through createRoleWithCheck, which
 * reuses an existing grant of the same role where it can. A grant with no projects counts as
 * covering every project. Such a grant is returned unchanged. A request with an empty project set
 * replaces the role's project-limited grants with one new unrestricted grant.
 */
@file:JvmName("UserRoleExtKt")

package jetbrains.youtrack.persistent.security

import jetbrains.charisma.main.isEmpty
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.groupRoles
import jetbrains.youtrack.persistent.userRoles
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query

@ApiMethod(scopes = [ApiScope.PLUGIN])
fun XdUserRole.Companion.grantRoleToUser(role: XdRole, project: XdProject, user: XdUser): XdUserRole {
    // The lambda runs only when a new entity is created, setting its role and user; user.userRoles
    // is where existing grants are searched.
    return createRoleWithCheck(role, listOf(project), user.userRoles) {
        this.role = role
        this.user = user
    }
}

@ApiMethod(scopes = [ApiScope.PLUGIN])
fun XdUserRole.Companion.grantRoleToGroup(role: XdRole, project: XdProject, group: XdUserGroup): XdUserRole {
    // Same path as grantRoleToUser, searching the group's roles and setting userGroup instead of
    // user.
    return createRoleWithCheck(role, listOf(project), group.groupRoles) {
        this.role = role
        this.userGroup = group
    }
}

fun createRoleWithCheck(
        role: XdRole,
        forProjects: Iterable<XdProject>,
        roles: XdQuery<XdUserRole>,
        createRole: XdUserRole.() -> Unit
): XdUserRole {
    // a role granted without project restriction already covers everything
    val existingRole = roles.query(
        (XdUserRole::role eq role) and (XdUserRole::projects.isEmpty)
    ).firstOrNull()
    if (existingRole != null) {
        return existingRole
    }
    // Removed entities are skipped, and otherwise the first grant of this role is extended: a
    // grant for project A, asked again for B, becomes one grant for A and B.
    val userRole = roles.asIterable().filter { it.role == role && !it.isRemoved }.let { rolesForRole ->
        if (forProjects.isEmpty) {
            // Empty forProjects means unrestricted, so project-limited grants are deleted and a
            // fresh grant with no projects is returned before addAll.
            rolesForRole.forEach { it.delete() }
            return XdUserRole.new(createRole)
        }
        rolesForRole.firstOrNull() ?: XdUserRole.new(createRole)
    }
    userRole.projects.addAll(forProjects)
    return userRole
}
