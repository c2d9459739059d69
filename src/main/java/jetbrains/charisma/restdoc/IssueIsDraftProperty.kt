/*
 * Unbound property reference to Issue.isDraft, stored as a top-level read-only value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue

val IssueIsDraftProperty = Issue::isDraft
