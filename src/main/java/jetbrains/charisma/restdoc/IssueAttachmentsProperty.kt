/*
 * Exposes an issue's attachments as a reflective mutable property reference; get and set cast the
 * receiver to Issue and forward to its attachments accessor.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.issue.IssueAttachment
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object IssueAttachmentsProperty :
    MutablePropertyReference1Impl(Issue::class, "attachments", "getAttachments()Ljava/util/Collection;") {

    override fun get(receiver: Any?): Any? {
        return (receiver as Issue).attachments
    }

    /**
     * The element type of the collection is not checked at runtime because of erasure, so callers
     * must pass IssueAttachment elements.
     */
    @Suppress("UNCHECKED_CAST")
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Issue).attachments = value as Collection<IssueAttachment>
    }
}
