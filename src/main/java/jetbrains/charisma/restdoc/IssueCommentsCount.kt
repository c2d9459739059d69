/*
 * Exposes Issue.commentsCount as a read-only property reference whose get casts the receiver to
 * Issue.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.PropertyReference1Impl

internal object IssueCommentsCount : PropertyReference1Impl(Issue::class.java, "commentsCount", "getCommentsCount()I", 0) {
  override fun get(receiver: Any?): Any? = (receiver as Issue).commentsCount
}
