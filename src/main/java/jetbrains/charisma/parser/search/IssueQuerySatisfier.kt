/*
 * Contract for changing an issue so that it matches a query string, with the given folders as
 * context.
 */
package jetbrains.charisma.parser.search

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder

interface IssueQuerySatisfier {
    fun makeIssueSatisfyQuery(issue: XdIssue, query: String, contextFolders: Iterable<XdIssueFolder>)
}
