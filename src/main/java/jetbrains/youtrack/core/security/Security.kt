package jetbrains.youtrack.core.security

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup

/**
 * Who may do what: the permissions users hold through their roles, globally and per project,
 * and the built-in users.
 */
interface Security {
    /**
     * The administrator account; throws while there is none.
     */
    val root: XdUser

    /**
     * The account of anonymous visitors; throws while there is none.
     */
    val guest: XdUser

    /**
     * Sets up the roles, users and groups of the scheme that are missing.
     */
    fun initPermissionScheme(dps: DefaultPermissionScheme)

    /**
     * Makes the administrator account unless a user holds the login.
     */
    fun createRoot(login: String, password: String, fullName: String)

    /**
     * Gives the administrator account the login and password again, unbanned and with all rights.
     */
    fun restoreRoot(login: String, password: String)

    fun addUserToUserGroup(user: XdUser, userGroup: XdUserGroup)
    fun removeUserFromUserGroup(user: XdUser, userGroup: XdUserGroup)

    /**
     * The projects where the user holds the permission, in project order.
     */
    fun getProjects(user: XdUser, permission: Permission, includeArchived: Boolean): List<XdProject>

    fun getProjectsUnordered(user: XdUser, permission: Permission, includeArchived: Boolean): Collection<XdProject>

    /**
     * The projects where the group holds a role.
     */
    fun getProjectsWithRoles(group: XdUserGroup): Set<XdProject>

    /**
     * Whether the user holds the permission in some project.
     */
    fun hasPermission(user: XdUser, permission: Permission?): Boolean

    fun hasPermission(user: XdUser, permission: Permission, project: XdProject): Boolean

    fun getImplementationName(localized: Boolean): String

    /**
     * What custom fields are asked for: to read (sorted or not, with fields of removed projects
     * or not) or to write.
     */
    enum class CustomFieldsAccess {
        SORTED_READ,
        UNSORTED_READ,
        UNSORTED_READ_WITH_REMOVED,
        UNSORTED_WRITE
    }
}
