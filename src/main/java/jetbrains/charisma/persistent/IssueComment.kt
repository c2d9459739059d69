/*
 * A REST-exposed view of an issue comment that wraps an XdIssueComment and maps its parent issue,
 * author, reactions and mention lists through property delegates. Every permission check asks the
 * logged-in user's per-request security cache. updateFrom applies an incoming entity in a fixed
 * order: the project for a new comment, then the base fields, then either checkbox-only changes or
 * the author, and finally the deleted flag, each behind its own permission.
 */
package jetbrains.charisma.persistent

import javax.ws.rs.ClientErrorException
import javax.ws.rs.core.Response
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.service.articlesMentionPlugin
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.XdMentionsProvider
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.helpers.parent_many_wrapper
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.security.loggedInUserPerRequestSecurityCache
import kotlin.reflect.KProperty1

@RestPublic
open class IssueComment : BaseIssueComment(), TransactionTracking, Secured {

    override val xdEntity: XdIssueComment by entityDelegate()

    override var issue: Issue? by nullableDelegate() {
        parent_many_wrapper(Issue::class.java, Issue::comments)
    }

    override var author: User? by directed(User::class.java)

    var deleted by boolean()

    @RestInternal
    var checkboxes by checkboxes(BaseIssueComment::text, BaseIssueComment::usesMarkdown)

    var reactions by directed_many(Reaction::class.java).resource(factory = CommentReactionsResourceFactory)

    var reactionOrder by string()

    val hasEmail by boolean()

    @RestInternal
    var mentionedUsers by directed_many(User::class.java)

    @RestInternal
    var mentionedIssues by directed_many(Issue::class.java)

    @RestInternal
    open val mentionedArticles: List<Entity> by readOnlyDelegate() {
        articlesMentionPlugin.getMentionedArticles(xdEntity as XdMentionsProvider)
    }

    override fun canAccess(): Boolean =
        loggedInUserPerRequestSecurityCache.isAccessible(xdEntity, Operation.READ)

    /**
     * Since && binds tighter than ||, update is granted when READ and UPDATE both hold, or when
     * DELETE holds on its own.
     */
    override fun canUpdate(): Boolean {
        val securityCache = loggedInUserPerRequestSecurityCache
        return securityCache.isAccessible(xdEntity, Operation.READ) &&
            securityCache.isAccessible(xdEntity, Operation.UPDATE) ||
            securityCache.isAccessible(xdEntity, Operation.DELETE)
    }

    /**
     * Reactions need only CREATE_COMMENT in the issue's project, without canUpdate. Attachments
     * need both canUpdate and CREATE_ATTACHMENT_ISSUE. Any other property falls back to canUpdate.
     */
    override fun canUpdateProperty(property: KProperty1<*, *>): Boolean {
        if (property == IssueComment::reactions) {
            return loggedInUserPerRequestSecurityCache.hasPermissionInProject(Permission.CREATE_COMMENT, xdEntity.issue.project)
        }
        if (property == IssueComment::attachments) {
            return canUpdate() && loggedInUserPerRequestSecurityCache.hasPermissionInProject(Permission.CREATE_ATTACHMENT_ISSUE, xdEntity.issue.project)
        }
        return canUpdate()
    }

    override fun canDelete(): Boolean =
        with(loggedInUserPerRequestSecurityCache) {
            isAccessible(xdEntity, Operation.READ) &&
            isAccessible(xdEntity, Operation.DELETE_NOT_OWN)
        }

    /**
     * A comment is marked deleted, as its rules and listeners expect.
     */
    override fun delete() {
        xdEntity.deleteTemporarily()
    }

    override fun updateFrom(that: Entity) {
        val currentUser = XodusDatabase.wrap(User::class.java, loggedInUser)
        val isNew = xdEntity.isNew
        // The stored text is read before super.updateFrom can overwrite it, so the checkbox
        // conflict check compares against what was saved.
        val currentText = xdEntity.text
        if (isNew) {
            // A new comment takes its project from its parent issue; if the issue or its project
            // is null, the project stays unset.
            issue?.xdEntity?.project?.let { xdEntity.project = it }
        }

        // A new comment skips the UPDATE check. Without UPDATE, an existing comment keeps its base
        // fields and author, but the deleted flag below is still processed.
        if (isNew || xdEntity.isAccessible(Operation.UPDATE)) {
            super.updateFrom(that)
            // A checkbox change returns early, so author and deleted are not applied. For example,
            // stored text "a" with incoming text "b" plus checkboxes fails with 409 CONFLICT.
            if (that.provides(IssueComment::checkboxes)) {
                if (that is IssueComment && that.provides(IssueComment::text) && that.text != currentText) {
                    throw ClientErrorException(Response.Status.CONFLICT)
                }
                this.apply(that, IssueComment::checkboxes)
                return
            }
            // Only a user with ADMIN_UPDATE_APP can set the author, which is resolved through
            // find; otherwise a new comment gets the current user.
            if (that.provides(IssueComment::author) && currentUser.xdEntity.hasPermission(Permission.ADMIN_UPDATE_APP)) {
                author = (that as IssueComment).author!!.find()
            } else if (isNew) {
                author = currentUser
            }
        }

        if (that.provides(IssueComment::deleted)) {
            val value = (that as IssueComment).deleted
            // Restoring one's own comment needs UPDATE, while marking a comment deleted or
            // restoring another user's needs DELETE. If that check fails, the flag is left
            // unchanged and no error is raised.
            val operation = if (!value && author == currentUser) Operation.UPDATE else Operation.DELETE
            if (xdEntity.isAccessible(operation) ) {
                deleted = value
            }
        }
    }

    /**
     * Uses the transaction getter from TransactionTracking, named explicitly as the supertype.
     */
    override val transaction: Transaction?
        get() = super<TransactionTracking>.transaction
}
