// Stand-in for the version-control integrations: no project has one.
package jetbrains.youtrack.api.vcs

import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.springframework.stereotype.Component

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
