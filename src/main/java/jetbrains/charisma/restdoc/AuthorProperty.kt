/*
 * Read-only reference to IssueAttachment.author, whose JVM getter signature returns a User; get
 * casts the receiver and reads the author.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issue.IssueAttachment

import kotlin.jvm.internal.PropertyReference1Impl

internal object AuthorProperty : PropertyReference1Impl(IssueAttachment::class.java, "author", "getAuthor()Ljetbrains/charisma/persistence/user/User;", 0) {
   public override fun get(receiver: Any?): Any? {
      return (receiver as IssueAttachment).author
   }

}
