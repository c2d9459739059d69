/*
 * Fetches markup beans from the service locator anew on every property read.
 */
package jetbrains.youtrack.markup

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.markup.cache.MarkdownTreeSerializer

val markdownProcessingContext
    get() = ServiceLocator.getBean("markdownProcessingContext") as MarkdownProcessingContext
val treeSerializer
    get() = MarkdownTreeSerializer::class.java.simpleName.let {
        ServiceLocator.getBean(
            "${it.take(1).lowercase()}${it.drop(1)}"
        ) as MarkdownTreeSerializer
    }
