/*
 * Renders a reference to an article as a link node. The article's readable id becomes the title,
 * and the URL is built from the location service. Whether the link is accessible and navigable
 * follows the article security service's check, which is computed lazily once per link.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.charisma.service.locationService
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.persistent.security.XdEntitySecurityService

internal class ArticleLink(entity: XdArticle) : ParametrizedEntityLink<XdArticle>(entity) {

    init {
        title = entity.idReadable
    }

    /**
     * Recomputed on each read; whether the URL is absolute or relative follows the current
     * markdown processing context.
     */
    override fun getDestination(): String = getUrl(entity, markdownProcessingContext.absoluteUrls)

    override val navigable: Boolean by lazy {
        accessible
    }

    override val accessible: Boolean by lazy {
        articleSecurityService.isAccessible(entity)
    }

    override val attributesMap: Map<String, String>
        get() = mapOf(
            "href" to destination,
            "title" to entity.summary.toString(),
            "data-article-id" to entity.entityId.toString()
        )

    private fun getUrl(article: XdArticle, absolute: Boolean): String {
        val relativeUrl = "/articles/" + article.idReadable
        // Example: absolutePath "A", contextPath "ctx" and id "P-1" give "A/ctx/articles/P-1";
        // with an empty contextPath they give "A/articles/P-1".
        return if (absolute) {
            if (locationService.contextPath.isEmpty()) {
                locationService.absolutePath + relativeUrl
            } else {
                locationService.absolutePath +
                        "/" + locationService.contextPath + relativeUrl
            }
        } else {
            locationService.contextPath + relativeUrl
        }
    }

    @Suppress("UNCHECKED_CAST")
    private val articleSecurityService: XdEntitySecurityService<XdArticle>
        get() = ServiceLocator.getBean("articleSecurityService") as XdEntitySecurityService<XdArticle>
}
