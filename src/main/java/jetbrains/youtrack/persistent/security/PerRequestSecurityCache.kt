/*
 * Answers security questions by handing them to a per-user cache kept in a map scoped by
 * gapContextLazy. Each call finds or creates the user's PerRequestUserSecurityCache and forwards
 * the question to it. hasPermission first turns the entity type and operation into a Permission
 * through the permissionAux bean.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.charisma.persistent.gapContextLazy
import jetbrains.exodus.entitystore.Entity
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.PermissionAux
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import org.springframework.stereotype.Service

@Service
class PerRequestSecurityCache : SecurityCache {
    /**
     * The map holds at most one entry per user and lives as long as the gapContextLazy context
     * does.
     */
    private val usersCache by gapContextLazy { HashMap<XdUser, PerRequestUserSecurityCache>() }

    /**
     * This cache is passed in so the user cache can reach the shared one.
     */
    internal fun forUser(user: XdUser): PerRequestUserSecurityCache =
            usersCache.getOrPut(user) { PerRequestUserSecurityCache(user, this) }

    override fun hasPermissionInProject(permission: Permission, project: XdProject, user: XdUser): Boolean =
            forUser(user).hasPermissionInProject(permission, project)

    override fun hasPermission(entityType: String, operation: Operation, project: XdProject, user: XdUser): Boolean {
        // The bean is looked up again on every call, not stored.
        val permissionAux = ServiceLocator.getBean("permissionAux") as PermissionAux
        val permission = permissionAux.findPermission(entityType, operation)
        return forUser(user).hasPermissionInProject(permission, project)
    }

    override fun isUserInGroups(groups: XdQuery<XdUserGroup>, user: XdUser): Boolean =
            forUser(user).isUserInGroups(groups)

    override fun isUserInGroups(groups: Iterable<Entity>, user: XdUser): Boolean =
            forUser(user).isUserInGroups(groups)

    override fun isAccessible(xdEntity: XdEntity, operation: Operation, user: XdUser): Boolean =
            forUser(user).isAccessible(xdEntity, operation)

}
