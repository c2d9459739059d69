/*
 * Resolves an issue id string to its persistent issue entity through IssueIdCache, returning null
 * for a null id or when the cache gives no result.
 */
package jetbrains.charisma.service

import jetbrains.youtrack.api.service.IssueByIdProvider
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.toXd
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("issueByIdProvider")
@LocalScoped
open class IssueByIdProviderImpl : IssueByIdProvider {
    @Autowired
    lateinit var issueIdCache: IssueIdCache

    override fun getIssueById(id: String?): XdIssue? = id?.let {
        issueIdCache.fromId(it, true)?.toXd<XdIssue>()
    }
}
