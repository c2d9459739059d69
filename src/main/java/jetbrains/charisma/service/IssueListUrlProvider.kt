package jetbrains.charisma.service

import jetbrains.youtrack.core.persistent.issue.XdIssueFolder

/**
 * The address of the issue list of a search query, in a folder or among all issues.
 */
interface IssueListUrlProvider {
    fun getUrl(query: String?): String

    fun getUrl(query: String?, folder: XdIssueFolder?): String
}
