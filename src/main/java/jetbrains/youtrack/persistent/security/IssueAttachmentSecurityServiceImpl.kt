/*
 * Applies access rules to attachments on issues: deleted containers, the comment or issue an
 * attachment belongs to, and project or global permissions. It also provides a lazy filter that
 * drops attachments the logged-in user cannot read. checkAccess treats any entity that is not an
 * issue attachment as allowed, so mixed collections pass through.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.charisma.persistent.loggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdIssueComment

import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd
import kotlinx.dnq.util.getSafe

import org.springframework.stereotype.Service

@Service("issueAttachmentSecurityService")
class IssueAttachmentSecurityServiceImpl : AttachmentSecurityService<XdIssueAttachment>() {

    override val xdEntityType: XdEntityType<XdIssueAttachment> get() {
        return XdIssueAttachment
    }

    /**
     * While the issue is deleted, only DELETE stays possible. Attachments with no issue are never
     * blocked here.
     */
    override fun isProhibitedInDeletedContainer(xdEntity: XdIssueAttachment, operation: Operation): Boolean {
        val containerIssue = xdEntity.issue
        return containerIssue != null && containerIssue.deleted && operation != Operation.DELETE
    }

    override fun isProhibitedByCommentReadAccess(xdEntity: XdIssueAttachment, user: XdUser, securityCache: SecurityCache): Boolean {
        val comment = xdEntity.comment
        // A comment that is not an XdIssueComment always blocks access. An issue comment blocks
        // access unless the user can READ it.
        return comment != null && !(comment is XdIssueComment && securityCache.isAccessible(comment, Operation.READ, user))
    }

    override fun isProhibitedByContainerReadAccess(xdEntity: XdIssueAttachment, user: XdUser, securityCache: SecurityCache): Boolean {
        val containerIssue = xdEntity.issue
        return containerIssue != null && !securityCache.isAccessible(containerIssue, Operation.READ, user)
    }

    override val containerReadPermission: Permission get() {
        return Permission.READ_ISSUE
    }

    override fun getProjectSafe(xdEntity: XdIssueAttachment): XdProject? {
        val issue = xdEntity.issue ?: return null
        // getSafe reads the project through the issue without reading the property directly.
        return issue.getSafe(XdIssue::project)
    }

    override fun isUpdateAllowed(securityCache: SecurityCache, operation: Operation, project: XdProject?, user: XdUser): Boolean {
        // With a project, the project-scoped permission is checked. Otherwise the user's global
        // permission for the operation decides.
        return project?.let {securityCache.hasPermission(XdIssueAttachment.entityType, operation, project, user)} ?: user.hasPermission(XdIssueAttachment.entityType, operation)
    }

    fun checkAccess(attachment: Entity, operation: Operation, user: Entity): Boolean {
        return if (!DnqUtils._instanceOf(attachment, XdIssueAttachment.entityType)) {
            true
        } else isAccessible(attachment.toXd(), operation = operation, user = user.toXd())
    }

    // Lazily skips attachments the logged-in user is not allowed to read
    fun applyPermissions(attachments: Iterable<Entity>): Iterable<Entity> {
        // The user is fixed when applyPermissions is called, not when the result is iterated.
        val user = loggedInUser
        val operation = Operation.READ
        // Each iterator() call starts a fresh pass over attachments and re-runs the checks.
        return Iterable {
            object : Iterator<Entity> {
                val itr = attachments.iterator()
                /**
                 * The iterator prefetches the first readable element so that hasNext can just test
                 * for null. For example, with [a denied, b allowed], this holds b.
                 */
                var nextElement: Entity? = advance()

                override fun hasNext(): Boolean {
                    return nextElement != null
                }

                /**
                 * Returns the prefetched element and prefetches the next one. In the example, the
                 * call returns b, advance finds nothing, and hasNext turns false.
                 */
                override fun next(): Entity {
                    nextElement.let {
                        nextElement = advance()
                        return it ?: throw NoSuchElementException()
                    }
                }

                private fun advance(): Entity? {
                    while (itr.hasNext()) {
                        itr.next().let {
                            if (checkAccess(it, operation, user)) return it
                        }
                    }
                    return null
                }
            }
        }
    }
}
