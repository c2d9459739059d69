/*
 * Exposes Issue.links, a List by its getter signature, as a read-only property reference that
 * casts the receiver to Issue.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.PropertyReference1Impl

internal object IssueLinks : PropertyReference1Impl(Issue::class.java, "links", "getLinks()Ljava/util/List;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as Issue).links
}
