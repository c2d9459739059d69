/*
 * Mutable property reference to IssueAttachment.visibility, giving untyped get and set access to a
 * Visibility value; both methods cast the receiver to IssueAttachment first.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.charisma.persistent.visibility.Visibility

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object VisibilityProperty : MutablePropertyReference1Impl(IssueAttachment::class.java, "visibility", "getVisibility()Ljetbrains/charisma/persistent/visibility/Visibility;", 0) {
   public override fun get(receiver: Any?): Any? {
      return (receiver as IssueAttachment).visibility
   }

   /**
    * The value is cast to a nullable Visibility, so null is stored as is.
    */
   public override fun set(receiver: Any?, value: Any?) {
      (receiver as IssueAttachment).visibility = value as Visibility?
   }

}
