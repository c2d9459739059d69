package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.toList
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1

/**
 * A comment a user is writing on an issue and has not posted yet; a user keeps one per issue.
 * Its attachments stay drafts, linked to the comment only.
 */
class XdDraftComment(entity: Entity) : XdBaseIssueComment(entity) {
    companion object : XdNaturalEntityType<XdDraftComment>("DraftComment", LegacyStoreContainer) {
        override fun new(init: XdDraftComment.() -> Unit): XdDraftComment = super.new {
            with(XdBaseIssueComment) { doInit() }
            init()
        }
    }

    var owner: XdUser by xdLink1(XdUser::draftComments)

    override var issue: XdIssue by xdLink1(XdIssue, onTargetDelete = OnDeletePolicy.CASCADE)

    /** The author of a draft is its owner. */
    override var author: XdUser
        get() = owner
        set(value) {
            owner = value
        }

    override var updatedBy: XdUser? by xdLink0_1(XdUser)

    override fun addAttachment(attachment: XdIssueAttachment) {
        attachment.draft = true
        attachments.add(attachment)
    }

    override fun removeAttachment(attachment: XdIssueAttachment) {
        attachments.remove(attachment)
        attachment.delete()
    }

    /**
     * Posts the draft as a comment on its issue, with the draft's text, markup, visibility and
     * attachments; the draft itself is deleted.
     */
    fun report(): XdIssueComment {
        val draft = this
        val comment = XdIssueComment.new(text ?: "", issue, owner) {
            it.usesMarkdown = draft.usesMarkdown
            it.permittedGroup.addAll(draft.permittedGroup)
            it.permittedUser.addAll(draft.permittedUser)
        }
        attachments.toList().forEach {
            attachments.remove(it)
            comment.addAttachment(it)
        }
        delete()
        return comment
    }
}
