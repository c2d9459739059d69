package jetbrains.youtrack.api.vcs

import jetbrains.youtrack.core.persistent.issue.XdIssue

/**
 * Links commits mentioned in an issue to the version-control integration of its project.
 */
interface IssueVcsChangesLinksProvider {
    /**
     * Whether the issue's project has a version-control integration.
     */
    fun hasProcessor(issue: XdIssue): Boolean

    /**
     * Whether it has one the logged-in user may see.
     */
    fun hasAccessibleProcessor(issue: XdIssue): Boolean

    /**
     * The address of the commit [sha] as the integration shows it, or null when it knows none.
     */
    fun createLink(sha: String, issue: XdIssue): String?
}
