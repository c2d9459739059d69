/*
 * Caches a Markdown issue description in two blob properties: the serialized parse tree and a
 * markup-free rendering. One parse feeds both the serializer bean and the markup-removing
 * renderer. Descriptions not longer than the threshold get both caches cleared.
 */
package jetbrains.youtrack.markup.cache

import java.util.Locale

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.markup.MarkdownProcessor
import jetbrains.youtrack.markup.markdownContext

import kotlinx.dnq.xdBlobStringProp

var XdIssue.cachedDescription by xdBlobStringProp("\$\$cachedDescription\$\$")

var XdIssue.cachedBareDescription by xdBlobStringProp("\$\$cachedBareDescription\$\$")

/**
 * Read once from a system property with a default of 500; a non-numeric value makes toInt throw.
 */
val cachingThreshold = System.getProperty("jetbrains.youtrack.markdown.cache.threshold", "500").toInt()

fun XdIssue.parseAndCacheDescriptionTree() {
    if (!usesMarkdown) throw IllegalStateException("Issues in wiki don't support markup caching")

    // With the default of 500, a 500-character description clears both caches and a 501-character
    // one is cached.
    if ((description?.length ?: 0) > cachingThreshold)  {
        description?.let {
            val parsed = MarkdownProcessor().parse(it, this)
            // Bean name is the class simple name with a lower-cased first letter
            val beanName = MarkdownTreeSerializer::class.java.simpleName.let { name ->
                name.take(1).toLowerCase(Locale.ROOT) + name.drop(1)
            }
            cachedDescription = (ServiceLocator.getBean(beanName) as MarkdownTreeSerializer).serialize(parsed)

            markdownContext(this, false, false, false) {
                cachedBareDescription = MarkdownProcessor().removeMarkupProcessor.render(parsed)
            }
        }
    } else {
        cachedDescription = null
        cachedBareDescription = null
    }
}
