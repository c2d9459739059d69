/*
 * Limits which issue comments a user may see or change by plugging comment-specific rules into the
 * generic CommentSecurityService. Reads are decided here: system users see every comment, users
 * with comment-read permission get a group-based filter from
 * FilterCommentsByPermittedGroupsIterable, and everyone else sees only their own comments. Other
 * operations go to the parent class. normalizeOperation maps update or delete of another user's
 * comment to its NOT_OWN variant.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.charisma.persistence.security.FilterCommentsByPermittedGroupsIterable
import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.charisma.persistent.queries.asEntityIterable
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.queryEntities
import mu.KLogging
import org.springframework.stereotype.Service

@Service("issueCommentSecurityService")
class IssueCommentSecurityServiceImpl : CommentSecurityService<XdIssueComment>() {

    /**
     * The engine is fetched from the service locator on each access, so it is resolved only when a
     * group-filtered read runs.
     */
    val queryEngine: YouTrackTransientQueryEngine
        get() = ServiceLocator.getBean("queryEngine") as YouTrackTransientQueryEngine

    override val xdEntityType: XdEntityType<XdIssueComment>
        get() = XdIssueComment

    override val createPermission: Permission? get() = Permission.CREATE_COMMENT

    override fun filterAccessible(xdEntities: XdQuery<XdIssueComment>, project: XdProject?, operation: Operation, user: XdUser, securityCache: SecurityCache): XdQuery<XdIssueComment> {
        return when (operation) {
            Operation.READ -> when {
                user.isSystem -> xdEntities
                // canReadComments checks the given project, or the global READ_COMMENT permission
                // when the project is null. Without it, the fallback keeps only comments the user
                // authored.
                user.canReadComments(project, securityCache) -> filterOptimizedByUserGroups(xdEntities, user)
                else -> xdEntities.query(XdIssueComment::author eq user)
            }
            else -> super.filterAccessible(xdEntities, project, operation, user, securityCache)
        }
    }

    /**
     * Wraps the incoming query's entity iterable in a group filter bound to the current persistent
     * transaction, so this needs an active session. The result is turned back into an XdQuery so
     * callers can keep chaining.
     */
    private fun filterOptimizedByUserGroups(query: XdQuery<XdIssueComment>,
                                            user: XdUser) = XdIssueComment.queryEntities(
            FilterCommentsByPermittedGroupsIterable(
                    user.entity as TransientEntity,
                    DnqUtils.getCurrentPersistentSession() as PersistentStoreTransaction,
                    queryEngine,
                    query.entityIterable.asEntityIterable
            )
    )

    override fun getProjectSafe(xdEntity: XdIssueComment): XdProject? {
        return xdEntity.project
    }

    override fun normalizeOperation(operation: Operation, own: Lazy<Boolean>): Operation {
        return when (operation) {
            Operation.READ -> operation
            // own is lazy, so ownership is evaluated only for update and delete. For example,
            // editing another user's comment becomes UPDATE_NOT_OWN.
            Operation.UPDATE -> if (own.value) operation else Operation.UPDATE_NOT_OWN
            Operation.DELETE -> if (own.value) operation else Operation.DELETE_NOT_OWN
            else -> operation
        }
    }

    companion object : KLogging()
}
