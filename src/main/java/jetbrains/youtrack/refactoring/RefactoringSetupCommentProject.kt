/*
 * Sets the project link on every issue comment that has none, copying the project from the
 * comment's issue. First, one read-only transaction scans all comments and collects the local ids
 * of those with no project link. Then exclusive transactions walk that id list in batches,
 * rebuilding each entity from the comment type id and its local id. Comments with no issue, or
 * whose issue has no project, are left as they are. markApplied is called only after every batch
 * has run.
 */
package jetbrains.youtrack.refactoring

import jetbrains.exodus.core.dataStructures.LongArrayList
import jetbrains.exodus.entitystore.PersistentEntity
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.exodus.entitystore.StoreTransaction
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.util.getDBName
import mu.KLogging

class RefactoringSetupCommentProject : XdRefactoring() {

    override fun apply() {
        val commentType = XdIssueComment.entityType
        val issueLink = XdIssueComment::issue.getDBName()
        val commentProjectLink = XdIssueComment::project.getDBName()
        val issueProjectLink = XdIssue::project.getDBName()
        val store = persistentEntityStore
        // The type id is looked up once, so later transactions can rebuild comment entities from
        // bare local ids alone.
        val commentTypeId = store.computeInReadonlyTransaction { txn ->
            store.getEntityTypeId(commentType)
        }
        // Collect local ids of comments that have no project link yet
        val commentsToProcess = store.computeInReadonlyTransaction { txn: StoreTransaction ->
            val result = LongArrayList()
            for (comment in txn.getAll(commentType)) {
                val project = comment.getLink(commentProjectLink)
                if (project == null) {
                    result.add(comment.id.localId)
                }
            }
            result
        }
        // Each exclusive transaction handles at most 10,000 comments. For example, 25,000 ids give
        // three transactions of 10,000, 10,000 and 5,000.
        val batchLimit = 10 * 1000
        var current = 0
        while (current < commentsToProcess.size()) {
            store.executeInExclusiveTransaction { txn: StoreTransaction ->
                var b = 0
                // current is declared outside the transaction lambda, so the next batch resumes
                // where this one stopped.
                while (b < batchLimit && current < commentsToProcess.size()) {
                    val comment = PersistentEntity(
                        store,
                        PersistentEntityId(commentTypeId, commentsToProcess[current++])
                    )
                    val issue = comment.getLink(issueLink)
                    if (issue != null) {
                        val project = issue.getLink(issueProjectLink)
                        if (project != null) {
                            comment.setLink(commentProjectLink, project)
                        }
                    }
                    ++b
                }
            }
            // This runs once per batch, after its transaction block returns, and reports the
            // running total against the full id count.
            logger.info("Comments processed: $current of ${commentsToProcess.size()}")
        }
        markApplied()
    }

    companion object : KLogging()
}
