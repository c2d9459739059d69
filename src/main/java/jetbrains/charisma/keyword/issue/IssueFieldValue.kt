/*
 * Gives the issue a field value refers to, possibly none.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.core.persistent.issue.XdIssue

interface IssueFieldValue {

    val issue: XdIssue?
}
