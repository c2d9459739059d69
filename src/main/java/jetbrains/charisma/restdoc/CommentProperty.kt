/*
 * Mutable property reference to IssueAttachment.comment: get reads the field and set assigns it,
 * both casting the untyped receiver first.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.BaseIssueComment
import jetbrains.charisma.persistent.issue.IssueAttachment

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object CommentProperty : MutablePropertyReference1Impl(IssueAttachment::class.java, "comment", "getComment()Ljetbrains/charisma/persistent/BaseIssueComment;", 0) {
   public override fun get(receiver: Any?): Any? {
      return (receiver as IssueAttachment).comment
   }

   /**
    * A null value is stored as null; a value that is not a BaseIssueComment throws a cast
    * exception.
    */
   public override fun set(receiver: Any?, value: Any?) {
      (receiver as IssueAttachment).comment = value as BaseIssueComment?
   }

}
