/*
 * Link to a version-control commit, titled with its hash. The target URL comes from a provider for
 * the issue in the current processing context.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.vcs.IssueVcsChangesLinksProvider
import jetbrains.youtrack.markup.markdownProcessingContext

class CommitLink internal constructor(val sha: String) : EntityLink() {

    init {
        title = sha
    }

    override val navigable: Boolean by lazy {
        accessible
    }

    //This is required, since while rendering, the destination property of the base class isn't set.
    override val accessible: Boolean by lazy {
        // Requires an issue in the context, or !! throws. Reading accessible or navigable fills
        // destination, so attributesMap is meaningful only after one of them has been read.
        val issue = markdownProcessingContext.issue
        val link = issueVcsChangesLinksProvider.createLink(sha, issue!!)
        destination = link ?: ""
        link != null
    }

    override val attributesMap: Map<String, String>
        get() = mapOf(
                "href" to destination,
                "target" to "_blank",
                "data-commit-id" to sha);

    private val issueVcsChangesLinksProvider: IssueVcsChangesLinksProvider
        get() = ServiceLocator.getBean("issueVcsChangesLinksProvider") as IssueVcsChangesLinksProvider
}
