/*
 * Decides whether a user may read or change an attachment, and filters queries of attachments down
 * to the ones a user can access. isAccessible runs its checks in a fixed order: banned users are
 * denied first, then system and service users are allowed. After that come the deleted-container
 * rule, the owner shortcut, the comment and container read hooks, secured read access and, for
 * writes, the update check. Subclasses supply those hooks and the container permission.
 * filterAccessible applies isAccessible to each element.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.XdBaseAttachment
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.asSequence

abstract class AttachmentSecurityService<T : XdBaseAttachment> : XdEntitySecurityService<T> {
  abstract val containerReadPermission: Permission

  abstract fun isProhibitedInDeletedContainer(xdEntity: T,
                                              operation: Operation): Boolean

  abstract fun isProhibitedByCommentReadAccess(xdEntity: T,
                                               user: XdUser,
                                               securityCache: SecurityCache): Boolean

  abstract fun isProhibitedByContainerReadAccess(xdEntity: T,
                                                 user: XdUser,
                                                 securityCache: SecurityCache): Boolean

  abstract fun isUpdateAllowed(securityCache: SecurityCache,
                               operation: Operation,
                               project: XdProject?,
                               user: XdUser): Boolean

  override fun isAccessible(xdEntity: T,
                            project: XdProject?,
                            operation: Operation,
                            user: XdUser,
                            securityCache: SecurityCache): Boolean {
    if (user.banned) {
      return false
    }
    if (user.isSystem || user.isService) {
      // system and service users are not restricted
      return true
    }
    // This runs before the owner shortcut, so even the permitted owner is refused when the
    // deleted-container rule forbids the operation.
    if (isProhibitedInDeletedContainer(xdEntity, operation)) {
      return false
    }
    // The owner skips the comment, container and project permission checks below.
    if (user == xdEntity.permittedOwner) {
      return true
    }
    if (isProhibitedByCommentReadAccess(xdEntity, user, securityCache)) {
      return false
    }
    if (isProhibitedByContainerReadAccess(xdEntity, user, securityCache)) {
      return false
    }
    // A project passed in by the caller takes precedence over the attachment's own project.
    val attachmentProject = if (project != null) project else getProjectSafe(xdEntity)
    // READ needs only secured read access. Any other operation must also pass isUpdateAllowed for
    // the resolved project.
    return if (!isSecuredReadAccessible(xdEntity, user, attachmentProject, securityCache)) {
      false
    }
    else operation == Operation.READ || isUpdateAllowed(securityCache, operation, attachmentProject, user)
  }

  /**
   * Hidden items require both READ_HIDDEN_STUFF and the container read permission in the same
   * project.
   */
  override fun hasHiddenStuffReadAccess(user: XdUser, project: XdProject, securityCache: SecurityCache): Boolean {
    return securityCache.hasPermissionInProject(Permission.READ_HIDDEN_STUFF, project, user)
           && securityCache.hasPermissionInProject(containerReadPermission, project, user)
  }

  override fun filterAccessible(xdEntities: XdQuery<out T>,
                                project: XdProject?,
                                operation: Operation,
                                user: XdUser,
                                securityCache: SecurityCache): XdQuery<T> {
    return when {
      user.banned -> xdEntityType.emptyQuery()
      // Service users are not short-circuited here; they go through the per-element filter, where
      // isAccessible accepts each of them.
      user.isSystem -> xdEntities as XdQuery<T>
      else -> xdEntities.asSequence()
          .filter { isAccessible(it, project, operation, user, securityCache) }
          .map { it.entity }
          .asIterable()
          .asQuery(xdEntityType)
    }
  }

}
