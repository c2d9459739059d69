/*
 * Exposes an issue comment as an abstract REST resource whose properties delegate to a backing
 * XdBaseIssueComment. Text is stored through the provider's text wrapper and rendered on read.
 * Visibility is mapped onto the entity's secured-comment settings. updateFrom merges incoming
 * values, defaulting the markdown flag for new comments.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.long_nullable
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.charisma.persistent.visibility.Visibility
import jetbrains.charisma.persistent.visibility.VisibilityDelegate
import jetbrains.charisma.service.markupRenderFactory
import jetbrains.charisma.service.userProfileService
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.bidir_many
import jetbrains.youtrack.persistent.XdBaseIssueComment

@RestPublic
abstract class BaseIssueComment: Comment() {
    override val created: Long? by long_nullable()
    override val updated: Long? by long_nullable()

    override var text: String? by text_()
    open var usesMarkdown: Boolean by boolean()
    /**
     * Rendered again on every read rather than stored, so a change to text or usesMarkdown shows
     * at once; a null issue means no context issue is passed.
     */
    open val textPreview: String by readOnlyDelegate {
        markupRenderFactory.createBuilder().markdown(usesMarkdown).useSettingFromCurrentUserProfile()
            .contextIssue(this@BaseIssueComment.issue?.xdEntity).render(text)
    }

    abstract val issue: Issue?

    open var visibility: Visibility? by nullableDelegate { object: VisibilityDelegate<BaseIssueComment>() {
        override val groupPropertyName: String get() = "securedComments"
        override val userPropertyName: String get() = "visibleComments"
        override fun isSecured(thisRef: BaseIssueComment): Boolean = thisRef.xdEntity.isSecured
        /**
         * The author, when set, is permitted without being listed explicitly; a comment with no
         * author has no implicit users.
         */
        override fun getImplicitPermittedUsers(thisRef: BaseIssueComment): List<User> {
            val author = thisRef.author
            return if (author != null) listOf(author) else emptyList()
        }
        /**
         * Opening the comment to everyone clears the stored visibility settings instead of adding
         * groups or users.
         */
        override fun setVisibleToAllUsers(thisRef: BaseIssueComment) {
            xdEntity.removeVisibilitySettings()
        }
    } }
    var attachments: Collection<IssueAttachment> by bidir_many(IssueAttachment::class.java, IssueAttachment::comment)
        .resource(BaseCommentAttachmentsResourceFactory)

    override val xdEntity: XdBaseIssueComment by entityDelegate()

    override fun updateFrom(that: Entity) {
        this.apply(that, BaseIssueComment::text)
        this.apply(that, BaseIssueComment::visibility)
        // When the input omits usesMarkdown, an existing comment keeps its flag, while a new one
        // takes the logged-in user's profile default, e.g. true if that profile uses markdown.
        if (that.provides(BaseIssueComment::usesMarkdown)) {
            this.apply(that, BaseIssueComment::usesMarkdown)
        } else if (xdEntity.isNew) {
            usesMarkdown = userProfileService.getGeneralUserProfile(xdLoggedInUser).isUseMarkdown
        }
    }

    // Text delegate supplied by the provider's text wrapper
    private fun <Type : Base, Base : DelegateProvider<in Base>> Type.text_(): Delegate<Type, String?> =
        doCreateTextWrapper()
}
