/*
 * Supplies the attachments sub-resource of an issue. The factory builds an
 * IssueAttachmentsResource for the given parent issue, and that resource adapts the generic
 * AttachmentsResource with issue-specific steps. It builds new XdIssueAttachment entities from
 * uploaded disk files, links and unlinks attachments on the parent's persistent issue, and checks
 * the issue's attachment permission on updates.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.persistent.XdAttachment
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.attachment.addAttachment
import jetbrains.youtrack.persistent.attachment.removeAttachment
import jetbrains.youtrack.persistent.canCreateAttachment

import kotlin.reflect.KMutableProperty1

import kotlinx.dnq.toXd

import org.apache.commons.fileupload.disk.DiskFileItem

object IssueAttachmentsResourceFactory : ResourceFactory<Issue, Collection<IssueAttachment>> {

    override fun getSubResourceForEntity(parent: Issue, property: KMutableProperty1<Issue, Collection<IssueAttachment>>, meta: MetaData<Issue, Collection<IssueAttachment>>): Any {
        return IssueAttachmentsResource(parent, property, meta)
    }

    class IssueAttachmentsResource(parent: Issue,
                                   property: KMutableProperty1<Issue, Collection<IssueAttachment>>,
                                   meta: MetaData<Issue, Collection<IssueAttachment>>):
            AttachmentsResource<Issue, IssueAttachment>(parent, property, meta, IssueAttachment::class.java) {

        /**
         * The base checks run first, then the issue-level permission to create attachments;
         * assertAccess receives that boolean result.
         */
        override fun assertUpdateAccess() {
            super.assertUpdateAccess()
            assertAccess(parent.xdEntity.canCreateAttachment())
        }

        override fun doDelete(entity: IssueAttachment) {
            parent.xdEntity.removeAttachment(entity.entity.toXd<XdIssueAttachment>())
        }

        override fun setParent(entity: IssueAttachment) {
            super.setParent(entity)
            // Besides the base linking, the wrapper's issue field is set to the parent, so the
            // attachment refers back to its issue.
            entity.issue = parent
        }

        override fun addAttachment(attachment: Entity) {
            parent.xdEntity.addAttachment(attachment.toXd<XdIssueAttachment>())
        }

        override fun getZipFileName(): String {
            // Zip archives of the attachments are named after the issue's readable id, so an issue
            // whose issueId is X-1 gives an archive name built from X-1.
            return parent.issueId
        }

        override val clazz = IssueAttachment::class.java

        override fun createXdAttachment(fileItem: DiskFileItem, init: ((XdAttachment) -> Unit)?): XdAttachment {
            // The optional init callback runs inside the new entity's initializer with the
            // attachment being built as its receiver; a null callback leaves the entity with only
            // what the file item supplies.
            return XdIssueAttachment.new(fileItem) {
                init?.invoke(this)
            }
        }
    }
}
