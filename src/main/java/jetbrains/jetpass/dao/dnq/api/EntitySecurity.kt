package jetbrains.jetpass.dao.dnq.api

import jetbrains.jetpass.api.security.Permission
import jetbrains.jetpass.dao.api.permissionCache.PermissionCache
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.service.api.HubPrincipalManager
import jetbrains.jetpass.spring.bean
import jetbrains.jetpass.userManagement.persistence.dnq.XdPermission
import jetbrains.jetpass.userManagement.persistence.dnq.XdProject
import jetbrains.jetpass.userManagement.persistence.dnq.XdRoots
import jetbrains.jetpass.userManagement.persistence.dnq.XdUUIDObject

/**
 * Whether the current principal may make items ([create] in the project they are for) or change
 * one ([update] in its project); items of no project need the permission in the global project.
 * Acting as root, anything may be done.
 */
class EntitySecurity<in XD : XdUUIDObject>(
        private val create: Permission,
        private val update: Permission,
        private val projectOf: (XD) -> XdProject? = { null }
) {
    private val principals: HubPrincipalManager by bean("hubPrincipalManager")
    private val permissionCache: PermissionCache by bean()

    fun canCreate(project: XdProject?): Boolean = can(create, project)

    fun canUpdate(xd: XD): Boolean = can(update, projectOf(xd))

    private fun can(permission: Permission, project: XdProject?): Boolean {
        if (principals.isRoot) return true
        val principal = principals.currentPrincipal ?: return false
        val permissionId = legacyTransactional { XdPermission.findByKey(permission.key)?.uuid }
        return permissionCache.user(principal.id).toProject(project?.uuid ?: XdRoots.GLOBAL_PROJECT_ID).withPermission(permissionId).canAccess()
    }
}
