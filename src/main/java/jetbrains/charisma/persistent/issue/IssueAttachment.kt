/*
 * Exposes a stored issue attachment (xdEntity) as a REST resource, mapping most fields straight
 * through delegates and computing others: download URL, thumbnail URL, base64 content and
 * visibility. Reads go through the delegates to xdEntity. Writes arrive through updateFrom, which
 * copies name, visibility and base64 content from an incoming entity and sets updated when the
 * underlying transient entity has changes. Each access check requires READ on the owning issue
 * plus the matching operation on the attachment itself.
 */
package jetbrains.charisma.persistent.issue

import java.io.InputStream

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.fileUrl
import jetbrains.charisma.persistence.attachments.imageSupport
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Attachment
import jetbrains.charisma.persistent.BaseIssueComment
import jetbrains.charisma.persistent.Comments
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.TransactionTracking
import jetbrains.charisma.persistent.visibility.Visibility
import jetbrains.charisma.persistent.visibility.VisibilityDelegate
import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.long
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.misc.ImageSupport.Dimension
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.helpers.BidirFromManyWrapper
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.attachment.Base64Attach
import jetbrains.youtrack.persistent.security.loggedInUserPerRequestSecurityCache

import kotlin.reflect.KProperty

@RestPublic
open class IssueAttachment : Attachment(), TransactionTracking {
    override val xdEntity: XdIssueAttachment by entityDelegate()

    override var name by string()

    override val author: User? by directed(User::class.java)
    override val created by long()
    override var updated by long()

    /**
     * Read from xdEntity on first access and then cached by lazy for the life of this wrapper, so
     * later content changes made through it are not reflected here.
     */
    override val size: Long by lazy { xdEntity.size }

    override val extension by string()

    override val charset by string()
    override val mimeType by string()

    override val metaData by string()
    override val draft by boolean()
    override val removed by boolean()

    /**
     * The getter builds a Base64Attach from the stored entity and returns its string form, or null
     * when none can be built. In the setter, a value that Base64Attach.createFromString turns into
     * null clears the stored content; any other value updates the entity from the parsed content.
     */
    var base64Content: String? by nullableDelegate {
        object : PropertyDelegate<IssueAttachment, String?>(simple()) {
            override fun getValue(thisRef: IssueAttachment, property: KProperty<*>): String? {
                val attach = Base64Attach.createFromIssueAttachment(thisRef.xdEntity)
                return attach?.toBase64String()
            }

            override fun setValue(thisRef: IssueAttachment, property: KProperty<*>, value: String?) {
                val content = Base64Attach.createFromString(value)
                if (content == null) {
                    thisRef.xdEntity.content = null
                } else {
                    thisRef.xdEntity.updateFromBase64(content)
                }
            }
        }
    }

    override val url: String? by readOnlyDelegate {
        // A removed attachment reports a null URL instead of a file link.
        if (removed) null
        else xdEntity.fileUrl()
    }

    /**
     * The restriction is stored under the group and user property names below. The author, when
     * set, is always implicitly permitted, and an attachment without an author has no implicit
     * users. Making it visible to all users drops the entity's visibility settings.
     */
    var visibility: Visibility? by nullableDelegate {
        object : VisibilityDelegate<IssueAttachment>() {
            override val groupPropertyName = "securedAttachments"
            override val userPropertyName = "visibleAttachments"

            override fun getImplicitPermittedUsers(thisRef: IssueAttachment): List<User> {
                val author = thisRef.author ?: return emptyList()
                return listOf(author)
            }

            override fun isSecured(thisRef: IssueAttachment) = thisRef.xdEntity.isSecured

            override fun setVisibleToAllUsers(thisRef: IssueAttachment) {
                thisRef.xdEntity.removeVisibilitySettings()
            }
        }
    }

    var issue: Issue? by directed(Issue::class.java)

    var comment: BaseIssueComment? by nullableDelegate {
        object : BidirFromManyWrapper<IssueAttachment, BaseIssueComment>(
            BaseIssueComment::class.java, "attachments", LinkMetaData(null, ChildLinkResourceFactory())
        ) {
            /**
             * The raw linked comment is passed through Comments.wrapComment before it is returned;
             * a missing link stays null.
             */
            override fun getValue(thisRef: IssueAttachment, property: KProperty<*>): BaseIssueComment? =
                getRawValue(property, thisRef)?.let { Comments.wrapComment(it) }
        }
    }

    val thumbnailURL: String? by readOnlyDelegate {
        // A thumbnail is offered only for images that are not removed. For example, a request with
        // $width=200 and no $height gives 200x64, and a non-numeric value also falls back to the
        // default through toIntOrNull.
        if (xdEntity.isImage() && !removed) {
            // Requested thumbnail size, 96x64 unless given in the request
            val width = gapRequest?.getParameter("\$width")?.toIntOrNull() ?: 96
            val height = gapRequest?.getParameter("\$height")?.toIntOrNull() ?: 64
            val thumbnail = imageSupport.tryCreateThumbnail(xdEntity, width, height)
            // When no thumbnail entity was produced, the original attachment's URL at the
            // requested size is used instead.
            thumbnail.thumb?.fileUrl(width, height) ?: thumbnail.attachment.fileUrl(width, height)
        } else null
    }

    @RestInternal
    override val imageDimensions: Dimension by readOnlyDelegate {
        imageSupport.getDimension(xdEntity)
    }

    /**
     * issue!! throws when the attachment has no issue. Because && short-circuits, the attachment's
     * own check runs only after READ on the issue passes; canUpdate and canDelete follow the same
     * pattern.
     */
    override fun canAccess() = loggedInUserPerRequestSecurityCache.run {
        isAccessible(issue!!.xdEntity, Operation.READ) && isAccessible(xdEntity, Operation.READ)
    }

    override fun canUpdate() = loggedInUserPerRequestSecurityCache.run {
        isAccessible(issue!!.xdEntity, Operation.READ) && isAccessible(xdEntity, Operation.UPDATE)
    }

    override fun canDelete() = loggedInUserPerRequestSecurityCache.run {
        isAccessible(issue!!.xdEntity, Operation.READ) && isAccessible(xdEntity, Operation.DELETE)
    }

    /**
     * The base class copies its fields first. Only an IssueAttachment source contributes name,
     * visibility and content.
     */
    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        if (that !is IssueAttachment) return

        apply(that, IssueAttachment::name) {
            val name = it.name
            // A name containing a slash or backslash, such as "a/b.png", is rejected with a
            // localized bad-request error. A null name passes the check.
            if (name != null && (name.contains('/') || name.contains('\\'))) {
                throw LocalizedBadRequestException("IssueAttachment.bad_name", it.name)
            }
            name
        }

        apply(that, IssueAttachment::visibility)
        apply(that, IssueAttachment::base64Content)
        // updated is stamped only when the transient entity recorded changes, so an update that
        // alters nothing leaves the timestamp as it was.
        if ((entity as TransientEntity).hasChanges()) updated = System.currentTimeMillis()
    }
}
