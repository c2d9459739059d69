/*
 * Spring bean that holds every registered link provider and picks the first one that accepts a
 * given issue or article.
 */
package jetbrains.charisma.persistent

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("externalLinksProviders")
class ExternalLinksProviderPool {
    /**
     * Optional injection: with no provider beans the list stays empty and both lookups return
     * null.
     */
    @Autowired(required = false)
    var providers: Collection<ExternalLinksProvider> = emptyList()

    fun forIssue(issue : XdIssue) : ExternalLinksProvider? {
        return providers.firstOrNull { it.acceptIssue(issue) }
    }

    fun forArticle(article: XdArticle) : ExternalLinksProvider? {
        return providers.firstOrNull { it.acceptArticle(article) }
    }
}
