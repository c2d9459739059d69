/*
 * Turns on the issue description cache listener as a one-time refactoring, or again on each
 * startup while the rebuild system property is true.
 */
package jetbrains.youtrack.refactoring

import java.util.Locale
import jetbrains.springframework.configuration.runtime.ServiceLocator
import kotlin.text.drop
import kotlin.text.take

class RefactoringBuildIssueDescriptionCache : XdRefactoring() {
    override fun shouldApply(): Boolean {
        return super.shouldApply() || System.getProperty("jetbrains.youtrack.markdown.cache.rebuild")?.toBoolean() ?: false
    }

    override fun apply() {
        val listenerName = CacheIssueDescriptionTreeListener::class.java.simpleName
        // The bean name is the simple class name with its first letter lowercased, e.g.
        // CacheIssueDescriptionTreeListener becomes cacheIssueDescriptionTreeListener.
        val listener = ServiceLocator.getBean(
            listenerName.take(1).toLowerCase(Locale.ROOT) + listenerName.drop(1)
        ) as CacheIssueDescriptionTreeListener
        listener.enabled = true
        markApplied()
    }
}
