package jetbrains.youtrack.core.security

/**
 * The roles (permission groups), users and groups a new installation is set up with.
 */
class DefaultPermissionScheme {

    class PermissionGroupInfo(val description: String?, val permissions: List<Permission>)

    class UserInfo(val password: String, val fullName: String, val permissionGroup: String?, val banned: Boolean)

    class UserGroupInfo(val description: String?, val permissionGroup: String?, val addNewUsers: Boolean)

    val permissionGroups: MutableMap<String, PermissionGroupInfo> = LinkedHashMap()

    /**
     * By login.
     */
    val users: MutableMap<String, UserInfo> = LinkedHashMap()

    /**
     * By name.
     */
    val userGroups: MutableMap<String, UserGroupInfo> = LinkedHashMap()

    /**
     * The permission group granted to everyone, if any.
     */
    var allUsersGroupPermissionGroup: String? = null

    fun addPermissionGroup(role: DefaultRole) {
        permissionGroups[role.roleName] = PermissionGroupInfo(role.description, role.permissions)
    }

    fun addUser(login: String, password: String, fullName: String, permissionGroup: String?, banned: Boolean) {
        users[login] = UserInfo(password, fullName, permissionGroup, banned)
    }

    fun addUserGroup(name: String, description: String?, permissionGroup: String?, addNewUsers: Boolean) {
        userGroups[name] = UserGroupInfo(description, permissionGroup, addNewUsers)
    }
}
