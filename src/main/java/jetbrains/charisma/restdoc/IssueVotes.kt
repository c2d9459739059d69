/*
 * Exposes Issue.votes as a mutable property reference. Its get returns the int boxed, and its set
 * writes the value back after converting it.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object IssueVotes : MutablePropertyReference1Impl(Issue::class.java, "votes", "getVotes()I", 0) {
  override fun get(receiver: Any?): Any? = (receiver as Issue).votes
  /**
   * Any Number is accepted: a Long 7 or a Double 7.9 is stored as 7 by toInt, while null or a
   * non-number throws.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as Issue).votes = (value as Number).toInt()
  }
}
