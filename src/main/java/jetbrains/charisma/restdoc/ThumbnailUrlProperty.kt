/*
 * Read-only reference to IssueAttachment.thumbnailURL; get casts its receiver, so passing anything
 * other than an IssueAttachment throws.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issue.IssueAttachment

import kotlin.jvm.internal.PropertyReference1Impl

internal object ThumbnailUrlProperty : PropertyReference1Impl(IssueAttachment::class.java, "thumbnailURL", "getThumbnailURL()Ljava/lang/String;", 0) {
   public override fun get(receiver: Any?): Any? {
      return (receiver as IssueAttachment).thumbnailURL
   }

}
