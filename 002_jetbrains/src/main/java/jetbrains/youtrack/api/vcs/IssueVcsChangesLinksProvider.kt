package jetbrains.youtrack.api.vcs

import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.springframework.stereotype.Component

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

/**
 * Version-control integrations are no part of this server: no project has one, so commit hashes
 * stay plain text.
 */
@Component("issueVcsChangesLinksProvider")
class NoVcsChangesLinksProvider : IssueVcsChangesLinksProvider {
    override fun hasProcessor(issue: XdIssue) = false

    override fun hasAccessibleProcessor(issue: XdIssue) = false

    override fun createLink(sha: String, issue: XdIssue): String? = null
}
