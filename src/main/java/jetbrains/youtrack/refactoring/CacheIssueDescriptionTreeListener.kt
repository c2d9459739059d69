/*
 * Whenever the application switches to the running state and the enabled flag is set, queues a
 * background job that caches the parsed description tree of every issue that uses markdown and has
 * a draft owner. The whole walk runs inside one transactional block. Each issue goes through
 * refactor, so a null or empty summary becomes a space before caching. A failure on one issue is
 * logged and the walk moves on. A removed-entity exception from the whole run is swallowed, and
 * any other exception is logged.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.persistence.customfields.userActionJobProcessor
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.ApplicationStateListener
import jetbrains.youtrack.api.executor.CharismaJob
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.markup.cache.parseAndCacheDescriptionTree
import kotlinx.dnq.query.filter
import mu.KLogging
import org.springframework.stereotype.Component

@Component
@LocalScoped
class CacheIssueDescriptionTreeListener : ApplicationStateListener {
    /**
     * Off by default; while it is false, state changes queue nothing.
     */
    var enabled = false

    override fun changed(newState: ApplicationState) {
        if (newState == ApplicationState.RUNNING) {
            if (enabled) {
                userActionJobProcessor.queue(object : CharismaJob("RefactoringCacheIssueDescriptionTree") {
                    override fun execute() {
                        try {
                            transactional {
                                // The batch size of 100 and the progress message format are handed
                                // to processInBatches.
                                XdIssue.all().filter { it.usesMarkdown.eq(true) and it.draftOwner.ne(null) }.processInBatches("Markdown caching underway, processed %d issues", 100) { issue ->
                                    try {
                                        refactor(issue) {
                                            // Issues flagged as removed are left without a cached
                                            // tree.
                                            if (!isRemoved) {
                                                parseAndCacheDescriptionTree()
                                            }
                                        }
                                    } catch (e: Exception) {
                                        logger.error("Failed to build issue markdown cache", e)
                                    }

                                }
                            }
                        } catch (ignore: EntityRemovedInDatabaseException) {

                        } catch (e: Exception) {
                            logger.error("Failed to build issue markdown cache", e)
                        }
                    }
                })
            }
        }
    }

    companion object : KLogging()
}
