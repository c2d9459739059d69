/*
 * Defines the persistent attachment of an issue and a check for whether a user may add one. An
 * attachment links to an issue and optionally to a comment; deleting either target deletes the
 * attachment. Security checks go to the attachment security service. The companion factories take
 * a stream, an uploaded disk file, a Base64 payload or nothing. Each one calls `doInit` with the
 * logged-in user, or null when nobody is logged in, before running the caller's `init`.
 */
package jetbrains.youtrack.persistent

import java.io.InputStream
import jetbrains.charisma.main.persistentFileService
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.getXdLoggedInUserOrNull
import jetbrains.youtrack.persistent.attachment.Base64Attach
import jetbrains.youtrack.persistent.security.issueAttachmentSecurityService
import jetbrains.youtrack.persistent.security.issueSecurityService
import jetbrains.youtrack.security.SignatureDuration
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredLongProp
import kotlinx.dnq.xdStringProp
import org.apache.commons.fileupload.disk.DiskFileItem

/**
 * Both conditions must hold: the user can READ this issue, and the user has CREATE permission on
 * the attachment entity type in the issue's project. The user defaults to the logged-in one.
 */
fun XdIssue.canCreateAttachment(user: XdUser = xdLoggedInUser): Boolean {
    return issueSecurityService.isAccessible(this, Operation.READ, user) &&
            user.hasPermission(XdIssueAttachment.entityType, Operation.CREATE, project)
}

@ApiClass
@ApiDoc("Represents a file that is attached to an issue.")
class XdIssueAttachment(entity: Entity) : XdBaseAttachment(entity) {

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R),
        ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    @ApiDoc("The user who attached the file to the issue.")
    override var author by xdLink0_1(XdUser)

    /**
     * Bidirectional link: each group listed here also holds this attachment in its
     * `securedAttachments`.
     */
    override val permittedGroup by xdLink0_N(XdUserGroup::securedAttachments)

    /**
     * Bidirectional link: each user listed here also holds this attachment in its
     * `visibleAttachments`.
     */
    override val permittedUser by xdLink0_N(XdUser::visibleAttachments)

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R),
        ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    @ApiDoc("The date and time when the attachment was created as a timestamp.")
    override var created by xdRequiredLongProp()

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R),
        ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    @ApiDoc("The date and time the attachment was last updated as a timestamp.")
    override var updated by xdRequiredLongProp()

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R),
        ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.R)])
    @ApiDoc("The image dimensions. For image files, the value is rw=_width_&rh=_height_. For non-image files, the value is `empty`.")
    override var metaData by xdStringProp()

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)], name = "isRemoved")
    @ApiDoc("If the attachment is removed, this property is `true`.")
    override var removed by xdBooleanProp()

    override var draft by xdBooleanProp()

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R),
        ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    @ApiDoc("The issue that the file is attached to.")
    var issue by xdLink0_1(XdIssue, onTargetDelete = OnDeletePolicy.CASCADE)

    /**
     * Paired with the comment's `attachments` link. Deleting the comment deletes this attachment.
     */
    var comment: XdBaseIssueComment? by xdLink0_1(XdBaseIssueComment::attachments, onTargetDelete = OnDeletePolicy.CASCADE)

    /**
     * The author counts as the owner for permission purposes. This is null when no author is set.
     */
    override val permittedOwner: XdUser?
        get() = author

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)])
    @ApiDoc("The URL of the issue attachment.")
    @ApiSince("2019.2.56440")
    val fileUrl: String
        get() = persistentFileService.urlOf(this, null, null, false, SignatureDuration.WORKFLOW)

    /**
     * Delegates entirely to the attachment security service, so this entity holds no permission
     * rules of its own.
     */
    override fun isAccessible(operation: Operation, user: XdUser): Boolean =
            issueAttachmentSecurityService.isAccessible(this, operation = operation, user = user)

    companion object : XdNaturalEntityType<XdIssueAttachment>("IssueAttachment", LegacyStoreContainer) {
        // Content is assigned before `doInit`, and the caller's `init` runs last, so it can
        // override anything `doInit` sets.
        fun new(inputStream: InputStream?, init: XdIssueAttachment.() -> Unit = {}): XdIssueAttachment {
            return super.new {
                content = inputStream
                doInit(getXdLoggedInUserOrNull())
                init()
            }
        }

        // Unlike the other factories, `init` may be null, in which case no caller block runs after
        // `doInit`.
        fun new(fileItem: DiskFileItem, init: (XdIssueAttachment.() -> Unit)? = {}): XdIssueAttachment {
            return super.new {
                setContent(fileItem)
                doInit(getXdLoggedInUserOrNull())
                init?.invoke(this)
            }
        }

        // Delegates to the stream factory, whose block sets content and runs `doInit` first. This
        // block then sets the name, the UTF-8 charset and the MIME type, calls `doInit` again, and
        // finally runs the caller's `init`.
        fun new(base64: Base64Attach, init: XdIssueAttachment.() -> Unit = {}): XdIssueAttachment {
            return new(base64.content) {
                name = base64.name
                charset = "UTF-8"
                mimeType = base64.mimeType
                doInit(getXdLoggedInUserOrNull())
                init()
            }
        }

        // Sets no content; the caller's `init` must provide it if needed.
        override fun new(init: XdIssueAttachment.() -> Unit): XdIssueAttachment {
            return super.new {
                doInit(getXdLoggedInUserOrNull())
                init()
            }
        }

    }

}
