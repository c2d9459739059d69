/*
 * Defines four fixed roles as shared Role instances, each built once when HubRoles is first used,
 * with a key, a display name and a permission list from HubPermissions. The lists only partly
 * nest: system-admin holds 23 permissions, project-admin 13, developer 3 and observer 2. Observer
 * lacks the readOrganizationPermission that developer has, while developer lacks the
 * readBasicUserPermission that observer has.
 */
package jetbrains.jetpass.service.bean

import jetbrains.jetpass.api.security.Role
import jetbrains.jetpass.pojo.api.security.RoleImpl
import kotlin.jvm.JvmStatic

public object HubRoles {
    @JvmStatic
    public val systemAdminRole: Role = RoleImpl().apply {
        key = "system-admin"
        name = "System Admin"
        // Only this role carries organization create, update and delete, project deletion, role
        // management, full user reads, user update and delete, and the two low-level JetPass admin
        // permissions.
        permissions = listOf(
            HubPermissions.readOrganizationPermission,
            HubPermissions.createOrganizationPermission,
            HubPermissions.updateOrganizationPermission,
            HubPermissions.deleteOrganizationPermission,
            HubPermissions.createProjectPermission,
            HubPermissions.readBasicProjectPermission,
            HubPermissions.readFullProjectPermission,
            HubPermissions.updateProjectPermission,
            HubPermissions.deleteProjectPermission,
            HubPermissions.manageRolePermission,
            HubPermissions.readRolePermission,
            HubPermissions.createUserPermission,
            HubPermissions.readBasicUserPermission,
            HubPermissions.readFullUserPermission,
            HubPermissions.updateUserPermission,
            HubPermissions.deleteUserPermission,
            HubPermissions.updateUserSelfPermission,
            HubPermissions.createGroupPermission,
            HubPermissions.readGroupPermission,
            HubPermissions.updateGroupPermission,
            HubPermissions.deleteGroupPermission,
            HubPermissions.readLowLevelJetPassAdminPermission,
            HubPermissions.lowLevelJetPassAdminPermission
        )
    }

    @JvmStatic
    public val projectAdminRole: Role = RoleImpl().apply {
        key = "project-admin"
        name = "Project Admin"
        // Compared with system-admin, this list leaves out every permission that only that role
        // carries, but keeps project creation and update and all four group permissions.
        permissions = listOf(
            HubPermissions.readOrganizationPermission,
            HubPermissions.readBasicProjectPermission,
            HubPermissions.readFullProjectPermission,
            HubPermissions.createProjectPermission,
            HubPermissions.updateProjectPermission,
            HubPermissions.readRolePermission,
            HubPermissions.createUserPermission,
            HubPermissions.readBasicUserPermission,
            HubPermissions.updateUserSelfPermission,
            HubPermissions.createGroupPermission,
            HubPermissions.readGroupPermission,
            HubPermissions.updateGroupPermission,
            HubPermissions.deleteGroupPermission
        )
    }

    @JvmStatic
    public val developerRole: Role = RoleImpl().apply {
        key = "developer"
        name = "Developer"
        permissions = listOf(
            HubPermissions.readOrganizationPermission,
            HubPermissions.readBasicProjectPermission,
            HubPermissions.updateUserSelfPermission
        )
    }

    @JvmStatic
    public val observerRole: Role = RoleImpl().apply {
        key = "observer"
        name = "Observer"
        // Observer holds no organization or project permission here, only basic user reads and
        // updating its own user.
        permissions = listOf(
            HubPermissions.readBasicUserPermission,
            HubPermissions.updateUserSelfPermission
        )
    }
}
