/*
 * Exposes an unbound reference to IssueComment's issue property for reflective reading.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.IssueComment

val IssueCommentIssue = IssueComment::issue
