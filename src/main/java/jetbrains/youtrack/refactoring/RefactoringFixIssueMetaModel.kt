/*
 * Strips the "metaIssue", "subtasks" and "issueLinks2" links from every issue entity, then deletes
 * every "IssueLink" entity, and finally marks the refactoring applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.StoreTransaction
import jetbrains.exodus.entitystore.iterate.EntitiesOfTypeIterable
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.service.YouTrackQueryEngine
import mu.KLogging

class RefactoringFixIssueMetaModel : XdRefactoring() {

    companion object : KLogging()

    override fun requireTnx() = false

    override fun apply() {
        val engine = ServiceLocator.getBean("queryEngine") as YouTrackQueryEngine
        logger.info("clearing links to metaIssue, subtasks, issueLinks2")
        // The entity store's own transactions are used here, and the link clearing is committed
        // before any IssueLink deletion starts.
        persistentEntityStore.executeInTransaction { txn: StoreTransaction ->
            for (issue: Entity in EntitiesOfTypeIterable(txn as PersistentStoreTransaction, engine._issueType())) {
                issue.deleteLinks("metaIssue")
                issue.deleteLinks("subtasks")
                issue.deleteLinks("issueLinks2")
            }
        }
        logger.info("deleting all IssueLink")
        persistentEntityStore.executeInTransaction { txn: StoreTransaction ->
            val issueLinks: EntityIterable = (txn as PersistentStoreTransaction).getAll("IssueLink")
            for (il: Entity in issueLinks) il.delete()
        }
        // Only markApplied runs in a transactional block, after both store transactions have
        // finished.
        transactional {
            markApplied()
        }
    }
}
