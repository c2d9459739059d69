/*
 * Defines the persistent base entity for issue comments, stored as the "BaseComment" type in the
 * legacy store. Concrete subclasses supply the owning issue and the attachment add/remove logic.
 * The companion's doInit prepares a new comment, and container resolves to the owning issue.
 * Attachments and visibility restrictions are bidirectional links whose delete policies decide
 * what happens when either side is removed.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.license.CharismaLicenseChecker
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdBlobStringProp
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLongProp

@ApiClass
@ApiDoc("The base class for issue comment.")
abstract class XdBaseIssueComment(entity: Entity) : XdComment(entity) {

    companion object : XdNaturalEntityType<XdBaseIssueComment>("BaseComment", LegacyStoreContainer) {
        /**
         * Runs the license checker's disk-space check before writing the timestamp; created holds
         * milliseconds since the epoch.
         */
        internal fun XdBaseIssueComment.doInit() {
            CharismaLicenseChecker.checkIsEnoughDiskSpace()
            created = System.currentTimeMillis()
        }
    }

    /**
     * Plugins may write the creation time, while workflows may only read it.
     */
    @ApiProperty(access = [
        ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW),
        ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)
    ])
    override var created by xdLongProp()

    @ApiProperty(access = [
        ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW),
        ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)
    ])
    override var updated by xdLongProp()

    @ApiProperty(access = [
        ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.RW)
    ])
    override var text by xdBlobStringProp()

    /**
     * Delegates to the abstract issue, so a comment's container is always its own issue.
     */
    override val container: XdProjectDocument<*, *>
        get() = issue

    @ApiProperty(access = [
        ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.RW)
    ], name = "isUsingMarkdown")
    @ApiDoc("""When `true`, the comment text is parsed as Markdown. When `false`, the comment text is parsed as YouTrack Wiki.
Changing this value does not transform the markup from one syntax to another.""")
    @ApiSince("2017.4.38870")
    open var usesMarkdown by xdBooleanProp()

    abstract val issue: XdIssue

    @ApiSince("2018.1.40030")
    @ApiDoc("The set of attachments that are attached to the comment.")
    @ApiProperty(
        access = [
            ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)
        ])
    /**
     * Deleting the comment also deletes its attachments, while deleting an attachment only clears
     * the link; the inverse side is XdIssueAttachment.comment.
     */
    val attachments by xdLink0_N(XdIssueAttachment::comment, onTargetDelete = OnDeletePolicy.CLEAR, onDelete = OnDeletePolicy.CASCADE)

    abstract fun addAttachment(attachment: XdIssueAttachment)

    abstract fun removeAttachment(attachment: XdIssueAttachment)

    /**
     * With FAIL on both sides, neither the comment nor a linked group can be deleted while this
     * restriction link exists.
     */
    override val permittedGroup by xdLink0_N(XdUserGroup::securedComments, onDelete = OnDeletePolicy.FAIL, onTargetDelete = OnDeletePolicy.FAIL)

    /**
     * As with groups, deleting the comment or a linked user fails while the link exists.
     */
    override val permittedUser by xdLink0_N(XdUser::visibleComments, onDelete = OnDeletePolicy.FAIL, onTargetDelete = OnDeletePolicy.FAIL)
}
