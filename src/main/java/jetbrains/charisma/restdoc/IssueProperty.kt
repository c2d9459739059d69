/*
 * Mutable reference to IssueAttachment.issue whose get and set each cast the receiver to
 * IssueAttachment before touching the field.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.issue.IssueAttachment

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object IssueProperty : MutablePropertyReference1Impl(IssueAttachment::class.java, "issue", "getIssue()Ljetbrains/charisma/persistent/Issue;", 0) {
   public override fun get(receiver: Any?): Any? {
      return (receiver as IssueAttachment).issue
   }

   /**
    * The value is cast to a nullable Issue, so null passes straight to the setter.
    */
   public override fun set(receiver: Any?, value: Any?) {
      (receiver as IssueAttachment).issue = value as Issue?
   }

}
