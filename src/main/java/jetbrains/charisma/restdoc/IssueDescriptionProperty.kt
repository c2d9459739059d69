/*
 * Exposes Issue.description as an unbound Kotlin property reference stored in a top-level value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue

val IssueDescriptionProperty = Issue::description
