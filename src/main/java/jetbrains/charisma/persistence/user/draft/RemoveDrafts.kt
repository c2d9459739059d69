/*
 * Deletes draft issues already marked deleted, at application start and on demand, either directly
 * or queued as a UI action for a user. Deletion runs in chunks of 100 with a session flush after
 * each chunk, while the rule engine ignores the current thread.
 */
package jetbrains.charisma.persistence.user.draft

import jetbrains.charisma.executor.userUIActionsContainer
import jetbrains.charisma.persistent.draft.DraftRemover
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.api.application.ruleEngine
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter

import org.springframework.stereotype.Service

@Service("draftRemover")
@LocalScoped
class RemoveDrafts : DraftRemover, AppLifecycleListener {

    override fun start() {
        removeDrafts()
    }

    override fun stop() {

    }

    override fun removeDrafts() {
        deleteInBatches(
                XdIssue.filter { it.deleted.eq(true).and(it.draftOwner ne null) }
        )
    }

    override fun removeDraftsAsync(user: XdUser) {
        // The user only decides whose action queue runs the cleanup, and the query still covers
        // every owner's deleted drafts.
        userUIActionsContainer.addActionBy(user) { removeDrafts() }
    }

    private fun deleteInBatches(draftsQuery: XdQuery<XdIssue>) {
        ruleEngine.addIgnoreThread()
        try {
            draftsQuery.asSequence().chunked(100).forEach { draftChunk ->

                draftChunk.forEach { it.delete() }

                // A constraint failure on flush is dropped and the next chunk is still processed,
                // while an EntityRemovedInDatabaseException ends the whole loop.
                try {
                    DnqUtils.getCurrentTransientSession().flush()
                } catch (ignored: ConstraintsValidationException) {

                }
            }
        } catch (ignored: EntityRemovedInDatabaseException) {

        } finally {
            // This runs in finally, so the ignore mark added before deletion is cleared even when
            // an exception escapes.
            ruleEngine.removeIgnoreThread()
        }
    }
}
