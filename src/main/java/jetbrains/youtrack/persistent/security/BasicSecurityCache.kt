/*
 * Answers permission and group-membership questions by delegating each call straight to the user,
 * the security facade or the security service, keeping no state of its own. It is passed as the
 * SecurityCache argument into security services, so nested checks reuse it.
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
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isNotEmpty
import org.springframework.stereotype.Service

@Service
class BasicSecurityCache : SecurityCache {
  override fun hasPermissionInProject(permission: Permission, project: XdProject, user: XdUser): Boolean {
    return security.hasPermission(user, permission, project)
  }

  override fun hasPermission(entityType: String, operation: Operation, project: XdProject, user: XdUser): Boolean {
    return user.hasPermission(entityType, operation, project)
  }

  override fun isUserInGroups(groups: XdQuery<XdUserGroup>, user: XdUser): Boolean {
    // True when the two group queries share at least one group.
    return (groups intersect user.groups).isNotEmpty
  }

  override fun isUserInGroups(groups: Iterable<Entity>, user: XdUser): Boolean {
    // The user's groups are collected once, so each candidate group is checked with a set lookup.
    // An empty groups argument gives false.
    val userGroups: Set<Entity?> = user.groups.entityIterable.toSet()
    return groups.any { it in userGroups }
  }

  override fun isAccessible(
    xdEntity: XdEntity,
    operation: Operation,
    user: XdUser
  ): Boolean {
    // No project is passed, and this instance is handed on as the cache for any nested checks.
    return securityService.isAccessible(xdEntity, null, operation, user, this)
  }
}
