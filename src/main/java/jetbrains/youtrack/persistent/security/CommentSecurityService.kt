/*
 * Decides whether a user may access comments of type C, either one at a time or by filtering a
 * query. Banned and removed users are refused, and system users are allowed. For other users,
 * access is granted by project permissions for the operation that normalizeOperation returns, with
 * ownership as a fallback for reads. The comment's project comes from the caller or, failing that,
 * from getProjectSafe.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.SecurityCompatible
import jetbrains.youtrack.persistent.XdComment

import kotlin.LazyThreadSafetyMode

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.emptyQuery

import mu.KLogging

abstract class CommentSecurityService<C: XdComment> : XdEntitySecurityService<C> {
    /**
     * Banned users get an empty query and system users get the input query unchanged. Everyone
     * else has each entity checked one by one through isAccessible. The survivors are rebuilt into
     * an in-memory query of xdEntityType.
     */
    override fun filterAccessible(xdEntities: XdQuery<out C>, project: XdProject?, operation: Operation, user: XdUser, securityCache: SecurityCache): XdQuery<C> {
        return when {
            user.banned -> xdEntityType.emptyQuery()
            user.isSystem -> xdEntities as XdQuery<C>
            else -> {
                val accessible = xdEntities.asSequence()
                        .filter { xdEntity -> isAccessible(xdEntity, project, operation, user, securityCache) }
                        .map { xdEntity -> xdEntity.entity }
                        .asIterable()
                accessible.asQuery(xdEntityType)
            }
        }
    }

    override fun isAccessible(xdEntity: C, project: XdProject?, operation: Operation, user: XdUser, securityCache: SecurityCache): Boolean {
        // A removed or banned user is refused before any special account is considered.
        if (user.isRemoved || user.banned) {
            return false
        }
        if (user.isSystem || user.isService) {
            return true
        }
        // A comment removed concurrently is treated as inaccessible
        val commentProject = project ?: run {
            // An EntityRemovedInDatabaseException here returns false from isAccessible as a whole,
            // not just from this block.
            val safe = try {
                getProjectSafe(xdEntity)
            } catch (e: EntityRemovedInDatabaseException) {
                return false
            }

            safe
        }

        // The owner comparison runs at most once, and only if a branch below or normalizeOperation
        // reads it. NONE skips locking because the Lazy is used only within this call.
        val own = lazy(LazyThreadSafetyMode.NONE) { xdEntity.permittedOwner == user }
        val refinedOperation = normalizeOperation(operation, own)
        return when {
            // If a READ fails the secured-read check, only the owner may read the comment. Project
            // permissions are not consulted.
            operation == Operation.READ && !isSecuredReadAccessible(xdEntity, user, commentProject, securityCache) -> own.value
            // The permission check uses refinedOperation, but the owner fallback still checks the
            // original operation for READ. Without a project, ownership alone decides.
            commentProject != null -> securityCache.hasPermission(xdEntityType.entityType, refinedOperation, commentProject, user)
                    || (operation == Operation.READ && own.value)
            else -> own.value
        }
    }

    protected abstract fun normalizeOperation(operation: Operation, own: Lazy<Boolean>): Operation

    override val createPermission: Permission? get() {
        return super.createPermission
    }

    override fun isSecuredReadAccessible(xdEntity: SecurityCompatible, user: XdUser, project: XdProject?, securityCache: SecurityCache): Boolean {
        return super.isSecuredReadAccessible(xdEntity, user, project, securityCache)
    }

    /**
     * Both READ_HIDDEN_STUFF and READ_COMMENT are needed in the project.
     */
    override fun hasHiddenStuffReadAccess(user: XdUser, project: XdProject, securityCache: SecurityCache): Boolean {
        return securityCache.hasPermissionInProject(Permission.READ_HIDDEN_STUFF, project, user) &&
            securityCache.hasPermissionInProject(Permission.READ_COMMENT, project, user)
    }

    companion object: KLogging()
}
