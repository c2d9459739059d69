/*
 * Gives two ways to read and write an issue's comments collection: a mutable property reference,
 * and a singleton reference object that casts its receiver to Issue and delegates to the comments
 * property.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueComment
import kotlin.reflect.KMutableProperty1
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal val issueComments: KMutableProperty1<Issue, Collection<IssueComment>> = Issue::comments

internal object IssueComments : MutablePropertyReference1Impl(Issue::class.java, "comments", "getComments()Ljava/util/Collection;", 0) {
  /**
   * A receiver that is not an Issue makes this call fail with a ClassCastException.
   */
  override fun get(receiver: Any?): Any? = (receiver as Issue).comments
  /**
   * Both the receiver cast and the value cast happen before the assignment, so a wrong receiver
   * type fails without changing anything.
   */
  override fun set(receiver: Any?, value: Any?) {
    // Unchecked cast: the element type is not checked at runtime
    @Suppress("UNCHECKED_CAST")
    (receiver as Issue).comments = value as Collection<Nothing>
  }
}
