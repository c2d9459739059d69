package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Reference to Issue.tags; the descriptor declares a java.util.Collection return type.
 */
internal object IssueTags : MutablePropertyReference1Impl(Issue::class.java, "tags", "getTags()Ljava/util/Collection;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as Issue).tags
  /**
   * A value that is not a Collection throws ClassCastException, and so does null.
   */
  override fun set(receiver: Any?, value: Any?) {
    // Unchecked cast: the element type is not checked at runtime
    @Suppress("UNCHECKED_CAST")
    (receiver as Issue).tags = value as Collection<Nothing>
  }
}
