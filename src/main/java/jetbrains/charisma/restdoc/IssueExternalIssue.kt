/*
 * Exposes Issue.externalIssue, an ExternalIssue by its getter signature, as a read-only property
 * reference; get casts the receiver to Issue.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.PropertyReference1Impl

internal object IssueExternalIssue : PropertyReference1Impl(Issue::class.java, "externalIssue", "getExternalIssue()Ljetbrains/charisma/persistent/ExternalIssue;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as Issue).externalIssue
}
