/*
 * Defines the built-in permission catalogue as one singleton holding fixed Permission instances,
 * each with a key, display name, description, entity type, operation and a global flag. The fields
 * are built during object initialization in declaration order. Stronger permissions then record
 * weaker ones through imply, so any permission used as an implied one must be declared above its
 * user. Two user-read permissions work out their global flag on every call from a feature flag
 * read inside legacyTransactional; all the others fix it at creation. @JvmField exposes each one
 * to Java as a plain static field rather than a getter.
 */
package jetbrains.jetpass.service.bean

import jetbrains.jetpass.api.security.Permission
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.pojo.api.security.PermissionImpl
import jetbrains.jetpass.service.api.builtin.BuiltinEntity
import jetbrains.jetpass.userManagement.persistence.dnq.feature.XdHubFeature

@Suppress("DEPRECATION")
object HubPermissions {
    /**
     * Assigns a new list built from the varargs, so it replaces any earlier implied list instead
     * of adding to it. Calling it twice on one permission keeps only the second set, and calling
     * it with no arguments leaves an empty list.
     */
    private fun imply(impl: PermissionImpl, vararg permission: Permission) {
        impl.impliedPermissions = permission.toList()
    }

    @JvmField
    val readOrganizationPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.organization-read"
        name = "Read Organization"
        description = "View all organization properties. " +
                "With Read User Basic, Read Project Basic, Read User Groups and Read Role " +
                "provide access to the corresponding organization content."
        entityType = BuiltinEntity.ORGANIZATION
        operation = "READ"
        isGlobal = true
    }

    @JvmField
    val createOrganizationPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.organization-create"
        name = "Create Organization"
        description = "Create new organizations"
        entityType = BuiltinEntity.ORGANIZATION
        operation = "CREATE"
        isGlobal = true
    }.also {
        imply(it, readOrganizationPermission)
    }

    @JvmField
    val updateOrganizationPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.organization-update"
        name = "Update Organization"
        description = "Edit content properties and content, manage groups, users and access."
        entityType = BuiltinEntity.ORGANIZATION
        operation = "UPDATE"
        isGlobal = true
    }.also {
        imply(it, readOrganizationPermission)
    }

    @JvmField
    val deleteOrganizationPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.organization-delete"
        name = "Delete Organization"
        description = "Delete organizations"
        entityType = BuiltinEntity.ORGANIZATION
        operation = "DELETE"
        isGlobal = true
    }.also {
        imply(it, readOrganizationPermission)
    }

    /**
     * Create Project is the only project permission marked global, and it implies nothing. Holding
     * it does not by itself grant Read Project Basic or Read Project Full.
     */
    @JvmField
    val createProjectPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.project-create"
        name = "Create Project"
        description = "Create new projects."
        entityType = BuiltinEntity.PROJECT
        operation = "CREATE"
        isGlobal = true
    }

    @JvmField
    val readBasicProjectPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.project-read-basic"
        name = "Read Project Basic"
        description = "View basic project properties and content. " +
                "With Read User Basic, view the members of the project team. " +
                "With shared services or Read Service, view the list of resources for a project."
        entityType = BuiltinEntity.PROJECT
        operation = "READ BASIC"
        // Every project permission below this one is non-global, so it applies per project rather
        // than across the whole system.
        isGlobal = false
    }

    @JvmField
    val readFullProjectPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.project-read"
        name = "Read Project Full"
        description = "View all project properties and content. " +
                "With Read Role, view roles that are granted to the project team and " +
                "the roles that are assigned to other users and groups in the project. " +
                "With shared services or Read Service, view the list of resources for a project."
        entityType = BuiltinEntity.PROJECT
        operation = "READ"
        isGlobal = false
    }.also {
        // Read Project Full implies only Read Project Basic, which completes the bottom of the
        // project chain.
        imply(it, readBasicProjectPermission)
    }

    @JvmField
    val updateProjectPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.project-update"
        name = "Update Project"
        description = "Edit project properties and content, manage resources and access."
        entityType = BuiltinEntity.PROJECT
        operation = "UPDATE"
        isGlobal = false
    }.also {
        // Each permission lists only its direct implications. Update Project lists Read Project
        // Full, and Read Project Full in turn lists Read Project Basic, so the full chain is
        // Update to Read Full to Read Basic.
        imply(it, readFullProjectPermission)
    }

    @JvmField
    val deleteProjectPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.project-delete"
        name = "Delete Project"
        description = "Delete projects."
        entityType = BuiltinEntity.PROJECT
        operation = "DELETE"
        isGlobal = false
    }.also {
        // Delete Project implies full read, the same as Update, and not basic read directly.
        imply(it, readFullProjectPermission)
    }

    @JvmField
    val readRolePermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.role-read"
        name = "Read Role"
        description = "View the list of roles and the set of permissions that are assigned to each role. " +
                "With Read Project Full, view roles that are granted to the project team " +
                "and the roles that are assigned to other users and groups in the project. " +
                "With Read Service, view service-specific permissions."
        entityType = BuiltinEntity.ROLE
        operation = "READ"
        isGlobal = true
    }

    @JvmField
    val manageRolePermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.role-manage"
        name = "Manage Role"
        description = "Create new roles. Delete roles. Edit role properties. " +
                "Modify the set of permissions that are assigned to a role."
        entityType = BuiltinEntity.ROLE
        operation = "UPDATE"
        isGlobal = true
    }.also {
        // Manage Role implies Read Role, so anyone who can edit roles can also view them.
        imply(it, readRolePermission)
    }

    @JvmField
    val updateUserSelfPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.profile-updateSelf"
        name = "Update Self"
        description = "Edit own profile data."
        entityType = BuiltinEntity.USER
        // Update Self implies nothing. Update User lists it below, so editing any user's profile
        // also covers editing one's own.
        operation = "UPDATE OWN"
        isGlobal = true
    }

    @JvmField
    val createUserPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.user-create"
        name = "Create User"
        description = "Create new user accounts. Invite users to register their own accounts."
        entityType = BuiltinEntity.USER
        operation = "CREATE"
        isGlobal = true
    }

    @JvmField
    val readBasicUserPermission: Permission = object : PermissionImpl() {
        // Global unless scoped user reading is enabled; checked on every call
        override fun isGlobal(): Boolean {
            // The feature lookup runs inside legacyTransactional and its result is negated. With
            // scopedReadUser enabled the method returns false, which scopes the permission. With
            // it disabled the method returns true, which makes the permission global. The flag is
            // read on every call, so toggling the feature changes the result without rebuilding
            // this object.
            return !legacyTransactional {
                XdHubFeature.isEnabled("jetbrains.jetpass.auth.scopedReadUser")
            }
        }
    }.apply {
        key = "jetbrains.jetpass.user-read-basic"
        name = "Read User Basic"
        description = "View the list of registered users and read the ID, login, name, and avatar for each user. " +
                "With Update Group, manage group memberships."
        entityType = BuiltinEntity.USER
        operation = "READ BASIC"
    }

    @JvmField
    val readFullUserPermission: Permission = object : PermissionImpl() {
        // Global unless scoped user reading is enabled; checked on every call
        override fun isGlobal(): Boolean {
            return !legacyTransactional {
                XdHubFeature.isEnabled("jetbrains.jetpass.auth.scopedReadUser")
            }
        }
    }.apply {
        key = "jetbrains.jetpass.user-read"
        name = "Read User Full"
        description = "View all properties for all registered users, including authorization details."
        entityType = BuiltinEntity.USER
        operation = "READ"
    }.also {
        // Read User Full implies Read User Basic. Both read the same feature flag, so they are
        // always global or scoped together.
        imply(it, readBasicUserPermission)
    }

    @JvmField
    val updateUserPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.user-update"
        name = "Update User"
        description = "Edit user profile data. Ban, merge, and anonymize user accounts."
        entityType = BuiltinEntity.USER
        operation = "UPDATE"
        isGlobal = true
    }.also {
        // This implies two permissions. Read User Full brings Read User Basic through its own
        // implied list, and Update Self covers editing one's own profile.
        imply(it, readFullUserPermission, updateUserSelfPermission)
    }

    @JvmField
    val deleteUserPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.user-delete"
        name = "Delete User"
        description = "Delete user accounts."
        entityType = BuiltinEntity.USER
        operation = "DELETE"
        isGlobal = true
    }.also {
        // Delete User implies full user read but not Update Self, unlike Update User.
        imply(it, readFullUserPermission)
    }

    @JvmField
    val createGroupPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.group-create"
        name = "Create Group"
        description = "Create new groups."
        entityType = BuiltinEntity.USER_GROUP
        operation = "CREATE"
        // Create Group is not global, unlike Create Project. It is also the only group permission
        // that implies nothing.
        isGlobal = false
    }

    @JvmField
    val readGroupPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.group-read"
        name = "Read Group"
        description = "View the list of groups and read group properties. " +
                "With permission to read both parent and child groups, view subgroups. " +
                "With Read User Basic, view the list of members."
        entityType = BuiltinEntity.USER_GROUP
        operation = "READ"
        isGlobal = false
    }

    @JvmField
    val updateGroupPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.group-update"
        name = "Update Group"
        description = "Edit group properties. With permission to update both parent and child groups, " +
                "manage subgroups. With Read User Basic, update group memberships."
        entityType = BuiltinEntity.USER_GROUP
        operation = "UPDATE"
        isGlobal = false
    }.also {
        // Update Group and Delete Group both imply Read Group. No group permission implies any
        // user permission, even though several descriptions here mention Read User Basic.
        imply(it, readGroupPermission)
    }

    @JvmField
    val deleteGroupPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.group-delete"
        name = "Delete Group"
        description = "Delete groups."
        entityType = BuiltinEntity.USER_GROUP
        operation = "DELETE"
        isGlobal = false
    }.also {
        imply(it, readGroupPermission)
    }

    @JvmField
    val readLowLevelJetPassAdminPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.low-level-read"
        name = "Low-level Admin Read"
        description = "Read-only access to low-level administrative settings. " +
                "Includes permission to view integrations with third-party services and metrics."
        // The two low-level admin permissions set no entityType, unlike every other permission in
        // this object. They share the operation ADMIN and are told apart only by key.
        operation = "ADMIN"
        isGlobal = true
    }

    @JvmField
    val lowLevelJetPassAdminPermission: Permission = PermissionImpl().apply {
        key = "jetbrains.jetpass.low-level"
        name = "Low-level Admin Write"
        description = "Manage low-level administrative actions. " +
                "Includes permission to integrate with third-party services and back up the database. " +
                "Requires low-level read administration."
        operation = "ADMIN"
        isGlobal = true
    }.also {
        // Write implies read, which matches the "Requires low-level read administration" wording
        // in its description.
        imply(it, readLowLevelJetPassAdminPermission)
    }
}
