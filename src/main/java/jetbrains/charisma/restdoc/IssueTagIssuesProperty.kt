/*
 * Exposes a reference to IssueTag's issues property as a top-level value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.IssueTag

val issueTagIssuesProperty = IssueTag::issues
