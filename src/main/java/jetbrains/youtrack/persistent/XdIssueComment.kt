/*
 * Persists a comment on an issue and checks and normalizes it in the pre-flush hook. The hook
 * drops visibility limits when the all-users group may see the comment, rejects empty,
 * service-authored or draft-issue comments, and soft-deletes a comment left empty by attachment
 * removal. It also keeps the issue's comment count and the comment's project in step with the
 * issue. Deletion is only a flag: the toggle methods set it, and the next flush calls
 * issue.update. The companion's factories run the base initializer before any caller setup.
 */
package jetbrains.youtrack.persistent

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.mps.webr.runtime.templateComponent.LogicException
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.config.applicationStateHolder
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.XdMentionsProvider
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.attachment.addAttachment
import jetbrains.youtrack.persistent.attachment.removeAttachment
import jetbrains.youtrack.persistent.comment.updateCommentsCount
import jetbrains.youtrack.persistent.issue.update
import jetbrains.youtrack.persistent.security.issueCommentSecurityService
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.getRemovedLinks
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdStringProp

@ApiClass
@ApiDoc("Represents a comment that is added to an issue.")
class XdIssueComment : XdBaseIssueComment, XdMentionsProvider {

    constructor(entity: Entity) : super(entity) {}

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)])
    @ApiDoc(value = "`true` in case the comment is displayed as removed.")
    @ApiSince(value = "2020.6.4500")
    var deleted: Boolean by xdBooleanProp()

    var project: XdProject by xdLink1(XdProject)

    /**
     * Steps run in order within one flush, so a soft delete made below also feeds the recount and
     * the issue update further down.
     */
    override fun beforeFlush() {
        super.beforeFlush()
        // a comment visible to all users needs no visibility restrictions
        if (permittedGroup.contains(xdAllUsersGroup)) {
            permittedGroup.clear()
            permittedUser.clear()
        }
        // The change check runs before null text becomes "", so that substitution is not treated
        // as an edit.
        val textChanged = hasChanges(XdIssueComment::text)
        if (text == null) {
            text = ""
        }
        // True when there are no attachments and the text is null or "", since `?.isEmpty() !=
        // false` holds in both cases.
        val commentEmpty = attachments.isEmpty && text?.isEmpty() != false
        // Emptiness is enforced only while the application is RUNNING, only for new or re-edited
        // text, and never for comments already flagged deleted. For example, a new comment with ""
        // and no attachments throws here.
        if (commentEmpty && !deleted && (isNew || textChanged) && applicationStateHolder.get() == ApplicationState.RUNNING) {
            throw LogicException("Comment can't be empty.")
        }
        // If removing attachments left no text and no attachments, the comment is marked deleted
        // instead of rejected. A comment that was not already deleted now reports a deleted
        // change, which triggers the recount and issue update below.
        if (commentEmpty && attachments.isEmpty && getRemovedLinks(XdIssueComment::attachments).isNotEmpty) {
            deleteTemporarily()
        }
        // Checked only at creation, so existing comments by service users can still be edited.
        if (isNew && author.isService) {
            throw LogicException("Service users are not permitted to create comments. Consider using regular user account instead.")
        }
        // Creation, a change to the visibility links and a change to the deleted flag are the only
        // triggers for recounting the issue's comments.
        if (isNew || hasChanges(XdIssueComment::permittedGroup) || hasChanges(XdIssueComment::permittedUser) || hasChanges(XdIssueComment::deleted)) {
            issue.updateCommentsCount()
        }

        // A draft issue accepts no new comments unless it is being reported in the same
        // transaction.
        if (isNew && issue.isDraft && !issue.becomesReported) {
            throw ConstraintsValidationException(
                UserConstraintValidationException(
                    localizer.localizedMsg("IssueComment.Comment_cannot_be_added_to_draft"),
                    this.entity
                )
            )
        }

        // Fills the project on creation, which covers factories that never set it.
        if (isNew) {
            project = issue.project
        }

        if (hasChanges(XdIssueComment::deleted)) {
            issue.update()
        }
    }

    /**
     * Delegates to the comment security service and checks the logged-in user when no user is
     * given.
     */
    fun isAccessible(operation: Operation, user: XdUser = xdLoggedInUser) = issueCommentSecurityService.isAccessible(this, operation = operation, user = user)

    @ApiMethod(name = "delete", scopes = [ApiScope.WORKFLOW])
    @ApiDoc("""
Logically deletes the comment. This means that the comment is marked as deleted, but remains in the database.
Users with sufficient permissions can restore the comment or delete the comment permanently from the user interface.
The option to delete comments permanently has not been implemented in this API.
    """)
    @ApiSince(value = "2018.1.38923")
    fun deleteTemporarily() {
        deleted = true
    }

    fun restoreTemporarily() {
        deleted = false
    }

    /**
     * Permission checks treat the comment's author as its owner.
     */
    override val permittedOwner: XdUser
        get() = this.author

    /**
     * Strips the attachment's draft property, then links the attachment to both the comment and
     * its issue.
     */
    override fun addAttachment(attachment: XdIssueAttachment) {
        // an attachment that belongs to a comment is no longer a draft
        with(attachment.entity) {
            deleteProperty(XdIssueAttachment::draft.getDBName())
        }
        attachments.add(attachment)
        issue.addAttachment(attachment)
    }

    /**
     * Removal is delegated entirely to the issue.
     */
    override fun removeAttachment(attachment: XdIssueAttachment) {
        issue.removeAttachment(attachment)
    }

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R), ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    @ApiDoc(value = "The issue the comment belongs to.")
    override var issue: XdIssue by xdParent(XdIssue::comments)

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R), ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    @ApiDoc(value = "The user who created the comment.")
    override var author: XdUser by xdLink1(XdUser)

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R), ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    @ApiDoc(value = "The user who last updated the comment.")
    override var updatedBy: XdUser? by xdLink0_1(XdUser)

    /**
     * Mention links are cleared when either the comment or the mentioned entity is deleted, so
     * neither side blocks the other's deletion.
     */
    override val mentionedIssues by xdLink0_N(XdIssue, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    override val mentionedUsers by xdLink0_N(XdUser, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    override val mentionedArticles by xdLink0_N(XdArticle, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    var reactionOrder by xdStringProp()

    companion object : XdNaturalEntityType<XdIssueComment>("IssueComment", LegacyStoreContainer), XdNaturalWrapper {
        override fun naturalWrap(entity: Entity): XdIssueComment = XdIssueComment(entity)

        // The base initializer runs first, so the caller's init can override any defaults it sets.
        override fun new(init: XdIssueComment.() -> Unit): XdIssueComment = super.new { XdBaseIssueComment.run { doInit() }; init(this) }

        // Text is written to the raw "text" property through the newline-fixing setter. Author,
        // issue and project are set before the optional init, which runs last and can override
        // them.
        fun new(text: String, issue: XdIssue, author: XdUser, init: ((XdIssueComment) -> Unit)? = null): XdIssueComment {
            return new {
                PrimitiveAssociationSemantics.setBlobWithFixedNewlines(this.entity, "text", text)
                this.author = author
                this.issue = issue
                this.project = issue.project
                init?.invoke(this)
            }
        }

        @ApiMethod(scopes = [ApiScope.PLUGIN])
        fun new(text: String, author: XdUser): XdIssueComment {
            return new {
                this.text = text
                this.author = author
            }
        }
    }
}
