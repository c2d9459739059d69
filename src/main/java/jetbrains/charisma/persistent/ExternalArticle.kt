/*
 * Publishes an article's name, URL and key as the external links provider gives them, and is
 * readable only when the article itself is readable.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.util.SingletonEntity

@RestPublic
class ExternalArticle(private val article: XdArticle, private val provider: ExternalLinksProvider) : SingletonEntity() {

    override val id: String get() = article.entity.toIdString()

    /**
     * Each value comes from the provider through a read-only delegate; name does not depend on the
     * article.
     */
    val name by readOnlyDelegate {
        provider.getName()
    }

    val url by readOnlyDelegate {
        provider.getArticleUrl(article)
    }

    val key by readOnlyDelegate {
        provider.getArticleKey(article)
    }

    override fun canAccess(): Boolean {
        return articleSecurityService.isAccessible(article, operation = Operation.READ)
    }

}
