/*
 * Declares how permissions are granted to or revoked from a user, and granted to a user group, for
 * a set of projects. Each grant or revoke is filed under a named permission group. A separate call
 * narrows to a set of projects.
 */
package jetbrains.youtrack.security

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission

interface InternalPermissionManager {
    fun grantPermissionsToUser(permissionGroup: String, user: XdUser, permissions: Iterable<Permission>, projects: Iterable<XdProject>)
    fun revokePermissionsFromUser(permissionGroup: String, user: XdUser, permissions: Iterable<Permission>, projects: Iterable<XdProject>)
    fun grantPermissionsToGroup(permissionGroup: String, group: XdUserGroup, permissions: Iterable<Permission>, projects: Iterable<XdProject>)
    fun restrictTo(projects: Iterable<XdProject>)
}
