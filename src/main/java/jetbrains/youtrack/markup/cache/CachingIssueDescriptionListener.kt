/*
 * Keeps the description cache in step with issues. A non-draft Markdown issue is re-cached
 * synchronously when it is added, and again on updates where it was just reported or its
 * description or markup flag changed. Failures are logged rather than propagated.
 */
package jetbrains.youtrack.markup.cache

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.listeners.SelfRegisteredXdListener

import kotlinx.dnq.util.hasChanges

import mu.KLogging

import org.springframework.stereotype.Component

@Component
class CachingIssueDescriptionListener : SelfRegisteredXdListener<XdIssue>() {

    companion object : KLogging()

    override fun addedSync(added: XdIssue) {
        if (added.usesMarkdown && !added.isDraft) {
            doCache(added)
        }
    }

    override fun updatedSync(old: XdIssue, current: XdIssue) {
        if (current.usesMarkdown && !current.isDraft) {
            // Checks the old state so that unrelated edits skip re-parsing.
            if (old.becomesReported || old.hasChanges(XdIssue::description) || old.hasChanges(XdIssue::usesMarkdown)) {
                doCache(current)
            }
        }
    }

    private fun doCache(issue: XdIssue) {
        try {
            issue.parseAndCacheDescriptionTree()
        } catch (ex: Exception) {
            logger.error("Failed to build markdown cache for " + issue.idReadable, ex)
            issue.cachedDescription = null
        }
    }
}
