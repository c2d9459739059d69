/*
 * Seeds and maintains the built-in security data: roles, default users, user groups, and the root
 * and guest accounts. initPermissionScheme creates each missing role from the default permission
 * scheme, then runs createUsers, and runs createUserGroups only while the all-users group has no
 * roles. Root and guest are looked up lazily and cached in private fields, and restoreRoot
 * overwrites the root cache with the user it restores. Permissions are granted through the
 * internal permissions manager, and flush is called after each entity or batch of changes to
 * persist it.
 */
package jetbrains.youtrack.security

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.persistent.isReadonly
import jetbrains.charisma.watchfolder.savedQueriesProvider
import jetbrains.jetpass.pojo.api.authority.profile.LoginUtils
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.security.DefaultPermissionScheme
import jetbrains.youtrack.core.security.DefaultRole
import jetbrains.youtrack.core.security.Security
import jetbrains.youtrack.core.user.PasswordGenerator
import jetbrains.youtrack.persistent.groupRoles
import jetbrains.youtrack.persistent.markAsRoot
import jetbrains.youtrack.persistent.security.XdRole
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query
import mu.KLogging

abstract class BaseSecurity : Security {

    companion object : KLogging()

    /**
     * Cached root user, filled by the root getter or by restoreRoot; null means it has not been
     * found yet.
     */
    private var _root: XdUser? = null
    /**
     * Cached guest user; a failed lookup leaves it null, so the getter searches again on the next
     * call.
     */
    private var _guest: XdUser? = null

    /**
     * Resolved once, when the instance is constructed, so the bean must already be registered in
     * the service locator by then.
     */
    private val internalPermissionsManager = ServiceLocator
            .getBean("internalPermissionsManager") as InternalPermissionManager


    override fun initPermissionScheme(dps: DefaultPermissionScheme) {
        val permissionGroups = dps.permissionGroups
        for ((role, rolePermissions) in permissionGroups) {
            // Roles are matched by name; an existing role is left as it is, so its description and
            // permissions are only set when the role is first created.
            var dbRole = XdRole.query(XdRole::name eq role).firstOrNull()
            if (dbRole == null) {
                dbRole = XdRole.new {
                    this.name = role
                }
                dbRole.description = rolePermissions.description
                rolePermissions.permissions.forEach {
                    dbRole.addPermission(it)
                }
                flush()
            }
        }

        createUsers(dps, permissionGroups)

        // An empty role set on the all-users group marks groups as not yet set up; once any role
        // is granted to that group, createUserGroups is skipped on later runs.
        if (xdAllUsersGroup.groupRoles.isEmpty) {
            createUserGroups(dps, permissionGroups)
        }
    }

    override fun createRoot(login: String, password: String, fullName: String) {
        // Any user holding the login blocks creation, even one that is not root.
        val exists = !XdUser.allUsers.query(XdUser::login eq login).isEmpty
        if (!exists) {
            doCreateRoot(login, password, fullName)
        }
    }

    override val root: XdUser
        get() {
            // The lookup runs in its own transaction; if findRoot returns null the cache stays
            // null, so the next call searches again before throwing.
            if (_root == null) {
                transactional {
                    _root = XdUser.findRoot()
                }
            }
            return _root ?: throw IllegalStateException("root is not created")
        }

    override val guest: XdUser
        get() {
            if (_guest == null) {
                // Found by the fixed login "guest", in the caller's transaction context rather
                // than a transactional block of its own.
                _guest = XdUser.query(XdUser::login eq "guest").firstOrNull()
            }
            return _guest ?: throw IllegalStateException("guest is not created")
        }

    override fun addUserToUserGroup(user: XdUser, userGroup: XdUserGroup) {
        // Calls on the all-users group are ignored, so its users collection is never changed here.
        if (userGroup.allUsersGroup) return
        userGroup.users.add(user)
    }

    override fun removeUserFromUserGroup(user: XdUser, userGroup: XdUserGroup) {
        if (userGroup.allUsersGroup) return
        userGroup.users.remove(user)
    }

    /**
     * If new login is not equal to old one and if the login of the root has been taken by someone else,
     * it changes that user's login to a generated one.
     */
    override fun restoreRoot(login: String, password: String) {
        if (isReadonly()) {
            logger.error("Attempt to restore root in read-only mode")
            return
        }

        val root = XdUser.findRoot()

        // Frees the login for root first; e.g. if root is "admin" and the login "boss" is held by
        // another user, that user is renamed to LoginUtils.generate("boss").
        ensureUserCanTakeLogin(login, root)

        flush() // forcibly save changes to login before root flushing

        // With no root at all, a new user is created with the login as its full name and marked as
        // root.
        val rootToInitialize = root ?: XdUser.new {
            this.login = login
            this.fullName = login
            this.markAsRoot()
        }

        // Replaces any cached root so the root getter returns the restored user.
        _root = rootToInitialize

        // Whether found or new, root is unbanned, given the new password and granted system admin
        // permissions again.
        rootToInitialize.let {
            it.login = login
            it.banned = false
            PasswordGenerator.setFor(it, password)
            internalPermissionsManager.grantPermissionsToUser(
                DefaultRole.SYSTEM_ADMIN.roleName,
                it,
                DefaultRole.SYSTEM_ADMIN.permissions,
                emptyList()
            )
        }
    }

    private fun ensureUserCanTakeLogin(login: String, user: XdUser?) {
        // A null user has a null login, which never equals the non-null login, so the ownership
        // check still runs.
        if (user?.login == login) return

        val alreadyLoginedUser = XdUser.allUsers.query(XdUser::login eq login).firstOrNull()
        if (alreadyLoginedUser != null) {
            // the login is owned by another user: give that user a generated login
            alreadyLoginedUser.login = LoginUtils.generate(login)
        }
    }

    private fun doCreateRoot(login: String, password: String, fullName: String): XdUser {
        // touch the all users group before creating the user
        xdAllUsersGroup
        val root = XdUser.new {
            this.login = login
            this.fullName = fullName
            PasswordGenerator.setFor(this, password)
        }

        // A missing or empty parameter leaves the email unset; the same applies to the jabber
        // account below.
        val rootEmail = ConfigurationParameter.getParameter("root.email")
        if (!rootEmail.isNullOrEmpty()) {
            root.email = rootEmail
        }

        val rootJabber = ConfigurationParameter.getParameter("root.jabber")
        if (!rootJabber.isNullOrEmpty()) {
            root.jabberAccountName = rootJabber
        }

        internalPermissionsManager.grantPermissionsToUser(
            DefaultRole.SYSTEM_ADMIN.roleName,
            root,
            DefaultRole.SYSTEM_ADMIN.permissions,
            emptyList()
        )
        // Persists the user and its grant before subscribing it to saved queries.
        flush()
        savedQueriesProvider.subscribe(root)
        // The user is marked as root only after the grant and subscription; the second flush
        // persists that mark.
        root.markAsRoot()
        flush()
        logger.debug("Created user '$login'")
        return root
    }

    protected fun createUsers(
        dps: DefaultPermissionScheme,
        permissionGroups: Map<String, DefaultPermissionScheme.PermissionGroupInfo>
    ) {
        val users = dps.users
        for ((userId, user) in users) {
            // An existing user keeps its name and password, but its banned flag and permission
            // group are applied again on every run.
            var u = XdUser.allUsers.query(XdUser::login eq userId).firstOrNull()
            if (u == null) {
                // create default user
                xdAllUsersGroup
                u = XdUser.new {
                    login = userId
                    fullName = user.fullName
                    PasswordGenerator.setFor(this, user.password)
                }
                logger.debug("Created user '$userId'")
            }
            u.banned = user.banned
            // set permission group
            user.permissionGroup?.let { role ->
                if (permissionGroups.containsKey(role)) {
                    // A permission group name absent from the scheme is skipped without a grant.
                    internalPermissionsManager.grantPermissionsToUser(
                        role,
                        u,
                        permissionGroups[role]!!.permissions,
                        emptyList()
                    )
                }
            }
            flush()
        }
    }

    protected fun createUserGroups(
        dps: DefaultPermissionScheme,
        permissionGroups: Map<String, DefaultPermissionScheme.PermissionGroupInfo>
    ) {
        val allUsersGroup = xdAllUsersGroup

        dps.allUsersGroupPermissionGroup?.let { allPermGrp ->
            if (permissionGroups.containsKey(allPermGrp)) {
                internalPermissionsManager.grantPermissionsToGroup(
                    allPermGrp,
                    allUsersGroup,
                    permissionGroups[allPermGrp]!!.permissions,
                    emptyList()
                )
            }
        }
        // create user groups
        val userGroups = dps.userGroups
        for ((id, group) in userGroups) {
            // A group found by id is reused, and its description and addNewUser flag are
            // overwritten from the scheme.
            val userGroup = XdUserGroup.find(id) ?: XdUserGroup.new(id)
            run {
                userGroup.description = group.description
                userGroup.addNewUser = group.addNewUsers
                // set permission group
                val permGroup = group.permissionGroup
                if (permGroup != null) {
                    // The named permission group must exist in the scheme; unlike the all-users
                    // branch there is no containsKey check, so a missing name makes the !! lookup
                    // throw.
                    internalPermissionsManager.grantPermissionsToGroup(
                        permGroup,
                        userGroup,
                        dps.permissionGroups[permGroup]!!.permissions,
                        emptyList()
                    )
                }
            }
            // Each group is flushed on its own before the next one is processed.
            flush()
        }

    }
}
