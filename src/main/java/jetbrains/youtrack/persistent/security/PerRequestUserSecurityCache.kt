/*
 * Answers security questions for one fixed user, keeping permission results in a map keyed by
 * project and permission and loading the user's group entities once into a set for membership
 * tests. Entity access checks go to securityService, which is given the shared SecurityCache and
 * this user.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery

class PerRequestUserSecurityCache(
        private val user: XdUser,
        private val securityCache: SecurityCache
) {
    private val permissionCache: HashMap<Pair<XdProject, Permission>, Boolean> by lazy {
        HashMap()
    }
    /**
     * The user's groups are read once on first use, so repeated membership checks are set lookups
     * with no further query.
     */
    private val userGroups: Set<Entity> by lazy {
        user.groups.entityIterable.toSet()
    }

    private val entityCache: HashMap<Pair<XdEntity, Operation>, Boolean> by lazy {
        HashMap()
    }

    fun hasPermissionInProject(permission: Permission, project: XdProject) =
        permissionCache.getOrPut(project to permission) {
            security.hasPermission(user, permission, project)
        }

    fun isUserInGroups(groups: XdQuery<XdUserGroup>) =
        groups.entityIterable.any { userGroups.contains(it) }

    fun isUserInGroups(groups: Iterable<Entity>) =
        groups.any { userGroups.contains(it) }

    fun isAccessible(xdEntity: XdEntity, operation: Operation): Boolean =
        entityCache[xdEntity to operation]
                ?: securityService.isAccessible(xdEntity, operation = operation, securityCache = securityCache, user = user)
}
