/*
 * Provides the attachment sub-resource of an issue comment by specializing the generic attachments
 * resource for issue attachments. The factory creates a new resource per request. That resource
 * links uploaded attachments to the comment's database entity, removes them from the comment on
 * delete, names the zip download after the comment id and creates new attachments as issue
 * attachments.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.persistent.XdAttachment
import jetbrains.youtrack.persistent.XdBaseAttachment
import jetbrains.youtrack.persistent.XdIssueAttachment
import kotlinx.dnq.toXd
import org.apache.commons.fileupload.disk.DiskFileItem
import kotlin.reflect.KMutableProperty1

object BaseCommentAttachmentsResourceFactory : ResourceFactory<BaseIssueComment, Collection<IssueAttachment>> {

    class BaseCommentAttachmentsResource(parent: BaseIssueComment,
                                         property: KMutableProperty1<BaseIssueComment, Collection<IssueAttachment>>,
                                         meta: MetaData<BaseIssueComment, Collection<IssueAttachment>>)
        : AttachmentsResource<BaseIssueComment, IssueAttachment>(parent, property, meta, IssueAttachment::class.java) {

        /**
         * This is the element class the base resource works with, and it matches the class passed
         * to the constructor.
         */
        override val clazz: Class<IssueAttachment> = IssueAttachment::class.java

        override fun getZipFileName() = parent.id

        override fun addAttachment(attachment: Entity) {
            // Converts the raw store entity into its issue-attachment wrapper before adding it to
            // the comment.
            parent.xdEntity.addAttachment(attachment.toXd<XdIssueAttachment>())
        }

        override fun doDelete(entity: IssueAttachment) {
            // The cast throws if the stored attachment is not an issue attachment.
            val xdAttachment = entity.entity.toXd<XdBaseAttachment>() as XdIssueAttachment
            parent.xdEntity.removeAttachment(xdAttachment)
        }

        override fun createXdAttachment(fileItem: DiskFileItem, init: ((XdAttachment)->Unit)?): XdAttachment {
            // The optional initializer runs inside the creation block against the newly created
            // attachment.
            return XdIssueAttachment.new(fileItem) { init?.invoke(this) }
        }

        override fun setParent(entity: IssueAttachment) {
            // After the base linking, the comment's issue is also recorded on the attachment.
            super.setParent(entity)
            entity.issue = parent.issue
        }
    }

    public override fun getSubResourceForEntity(parent: BaseIssueComment, property: KMutableProperty1<BaseIssueComment, Collection<IssueAttachment>>, meta: MetaData<BaseIssueComment, Collection<IssueAttachment>>): Any =
            BaseCommentAttachmentsResource(parent, property, meta)
}
