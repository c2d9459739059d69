/*
 * Removes draft issue links from users whose linked entity no longer exists in the persistent
 * store.
 */
package jetbrains.youtrack.refactoring

import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlinx.dnq.query.filter
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.getEntityType

class RefactoringCleanupUserDraftBrokenLinks : XdRefactoring() {
    override fun apply() {
        // Resolves the database link name of draftIssues, which the raw entity getLinks and
        // deleteLink calls below take.
        val dbProperty = XdUser::draftIssues.getDBName(XdUser::class.getEntityType())
        val store = transientEntityStore.persistentStore as PersistentEntityStoreImpl

        XdUser.filter { it.draftIssues.isNotEmpty() }.processInBatches("processed %d users with drafts") {
            // The current persistent transaction is fetched for each user, because getLastVersion
            // needs it.
            val tx = persistentEntityStore.currentTransaction as PersistentStoreTransaction
            // links to issues that no longer exist in the store have a negative last version
            it.entity.getLinks(dbProperty).toList().forEach { link ->
                if (store.getLastVersion(tx, link.id) < 0) {
                    // The links were copied into a list first, so each deletion happens after the
                    // link set has been read.
                    it.entity.deleteLink(dbProperty, link.id)
                }
            }
        }
        markApplied()
    }
}
