/*
 * Read-only property reference to IssueAttachment.url; get casts its receiver to IssueAttachment,
 * so any other receiver throws a cast exception.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issue.IssueAttachment

import kotlin.jvm.internal.PropertyReference1Impl

internal object AttachmentUrlProperty : PropertyReference1Impl(IssueAttachment::class.java, "url", "getUrl()Ljava/lang/String;", 0) {
   public override fun get(receiver: Any?): Any? {
      return (receiver as IssueAttachment).url
   }

}
