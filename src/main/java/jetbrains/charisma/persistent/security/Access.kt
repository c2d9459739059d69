package jetbrains.charisma.persistent.security

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import javax.ws.rs.ForbiddenException

/** Refuses the request when access is not granted. */
fun assertAccess(access: Boolean) {
    if (!access) throw ForbiddenException()
}

/** Whether the user has the permission in one of the projects at least. */
fun XdUser.hasPermissionInAtLeasOneProject(permission: Permission, projects: Iterable<XdProject>): Boolean =
        projects.any { hasPermissionInProject(permission, it) }
