/*
 * Runs after the service locator starts and, inside one legacyTransactional block, makes sure
 * every item a fresh database needs exists. It does this by reading each singleton and root
 * accessor, which creates the item if it is missing. It then writes the four built-in roles. Each
 * role install calls the permission install for every permission it holds, and that install first
 * installs the permission's implied permissions. Only after all these writes are the permission
 * cache updater and the event listener added to the store. The administrator is set up last,
 * outside the transaction block.
 */
package jetbrains.jetpass.service.bean

import jetbrains.jetpass.api.security.Permission
import jetbrains.jetpass.api.security.Role
import jetbrains.jetpass.auth.module.core.dnq.xd.XdCoreAuthModule
import jetbrains.jetpass.dao.api.permissionCache.PermissionCacheUpdater
import jetbrains.jetpass.dao.dnq.api.event.JetPassEventListener
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.jetpass.spring.bean
import jetbrains.jetpass.userManagement.persistence.dnq.XdAllUsersGroup
import jetbrains.jetpass.userManagement.persistence.dnq.XdInternalSettings
import jetbrains.jetpass.userManagement.persistence.dnq.XdPermission
import jetbrains.jetpass.userManagement.persistence.dnq.XdPublicSettings
import jetbrains.jetpass.userManagement.persistence.dnq.XdRole
import jetbrains.jetpass.userManagement.persistence.dnq.XdRoots
import jetbrains.jetpass.userManagement.persistence.dnq.XdService
import jetbrains.jetpass.userManagement.persistence.dnq.oauth.XdKey
import jetbrains.springframework.configuration.runtime.ServiceLocatorAdapter
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

/**
 * Once the program is up, makes what the sign-in server reads from a fresh database on (its
 * settings and authentication module, the guest, the global project, the group of all users, the
 * default service and the keys that sign tokens), installs the built-in roles with their
 * permissions, lets the permission cache and the audit follow the store's changes, and sets up the
 * administrator.
 */
@Component
class SignInServerInit : ServiceLocatorAdapter() {
    /**
     * Each bean is fetched from the application context on its first read and then cached. Reading
     * one before the context is up throws IllegalStateException.
     */
    private val jetPass: JetPassMainApp by bean()
    private val admin: Admin by bean()
    private val permissionCacheUpdater: PermissionCacheUpdater by bean()
    private val eventListener: JetPassEventListener by bean()

    override fun getDependeeNames() = listOf("initWebApplicationServiceLocatorListener")

    override fun onAfterInit() {
        // The accessors below are read only for their side effect. A singleton or resolve-or-new
        // getter makes its item when none is stored, so on a database that is already set up they
        // change nothing.
        legacyTransactional { tx ->
            XdCoreAuthModule.instance
            XdPublicSettings.instance
            XdInternalSettings.instance
            XdRoots.guest
            XdRoots.getGlobalProject()
            XdAllUsersGroup.instance
            // The default service is found by its fixed id, so every start reuses the same one.
            // Only a newly made service gets this name and the trusted flag; an existing one keeps
            // its own values.
            XdService.resolve(jetPass.defaultServiceID) ?: XdService.new {
                uuid = jetPass.defaultServiceID
                name = "Sign-in server"
                trusted = true
            }
            // current() makes a 2048-bit key pair of each algorithm only when no key of that
            // algorithm is stored.
            XdKey.dsaKey
            XdKey.rsaKey
            listOf(HubRoles.systemAdminRole, HubRoles.projectAdminRole, HubRoles.developerRole, HubRoles.observerRole).forEach { install(it) }
            // The listeners are added after the role and permission writes above.
            tx.store.addListener(permissionCacheUpdater)
            tx.store.addListener(eventListener)
        }
        admin.init()
    }

    private fun install(role: Role) {
        // The role is matched by key and created when missing. Its name is overwritten on every
        // start, and the `!!` throws if a built-in role has no name. Its permissions are cleared
        // and added again, so the stored set ends up exactly equal to the built-in one and any
        // other linked permission is dropped.
        val xdRole = XdRole.query(XdRole::key eq role.key).firstOrNull() ?: XdRole.new { key = role.key }
        xdRole.name = role.name!!
        xdRole.xdPermissions.clear()
        role.permissions?.forEach { xdRole.xdPermissions.add(install(it)) }
    }

    /**
     * Every field is overwritten from the built-in permission. Implied permissions are installed
     * first because the impliedPermissions setter links only permissions it can find by key; an
     * implied permission not yet stored would be skipped.
     */
    private fun install(permission: Permission): XdPermission {
        val xdPermission = XdPermission.findByKey(permission.key) ?: XdPermission.new { key = permission.key }
        xdPermission.name = permission.name
        xdPermission.description = permission.description
        xdPermission.entityType = permission.entityType
        xdPermission.operation = permission.operation
        xdPermission.global = permission.isGlobal()
        permission.impliedPermissions?.forEach { install(it) }
        xdPermission.impliedPermissions = permission.impliedPermissions
        return xdPermission
    }
}
