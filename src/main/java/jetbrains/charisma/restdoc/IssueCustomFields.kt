/*
 * Exposes Issue.customFields, a List by its getter signature, as a read-only property reference
 * that casts its receiver to Issue.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.PropertyReference1Impl

internal object IssueCustomFields : PropertyReference1Impl(Issue::class.java, "customFields", "getCustomFields()Ljava/util/List;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as Issue).customFields
}
