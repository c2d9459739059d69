/*
 * Rebuilds each issue's parent link from the parent side of the "Subtask" link prototype. In a
 * readonly transaction it collects pairs of local ids for issues without a draft owner, each
 * paired with its first linked parent that also has no draft owner. It then writes the parent link
 * in exclusive transactions of up to 10000 pairs each.
 */
package jetbrains.youtrack.refactoring

import jetbrains.exodus.entitystore.PersistentEntity
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.util.getDBName
import mu.KLogging
import kotlin.math.min

class RefactoringFixIssueParent : XdRefactoring() {
    companion object : KLogging() {
    }

    override fun apply() {
        val prototype = XdIssueLinkPrototype.find("Subtask")
        val parentAssociationName = prototype?.getAssociationName(false)

        // Without the Subtask prototype there is nothing to rebuild, so the refactoring is marked
        // applied at once.
        if (parentAssociationName == null) {
            markApplied()
            return
        }

        val issueType = XdIssue.entityType
        val draftOwnerLink = XdIssue::draftOwner.getDBName()
        val issueParentLink = XdIssue::parent.getDBName()

        val store = persistentEntityStore
        val issueTypeId = store.computeInReadonlyTransaction {
            store.getEntityTypeId(issueType)
        }

        val issues = store.computeInReadonlyTransaction { txn ->
            val issues = arrayListOf<Pair<Long, Long>>()
            txn.getAll(issueType).forEach { e ->
                if (e.getLink(draftOwnerLink) == null) {
                    e.getLinks(parentAssociationName).let { parents ->
                        if (!parents.isEmpty) {
                            parents.firstOrNull { it.getLink(draftOwnerLink) == null }?.let { justParent ->
                                issues.add(e.id.localId to justParent.id.localId)
                            }
                        }
                    }
                }
            }
            issues
        }


        var processed = 0
        while (processed < issues.size) {
            store.executeInExclusiveTransaction { _ ->
                for (i in 0 until min(10000, issues.size - processed)) {
                    val (issueLocalId, parentLocalId) = issues[processed++]
                    val id1 = PersistentEntityId(issueTypeId, issueLocalId)
                    val id2 = PersistentEntityId(issueTypeId, parentLocalId)

                    val issue = PersistentEntity(store, id1)
                    val parent = PersistentEntity(store, id2)
                    issue.setLink(issueParentLink, parent)
                }
            }
            logger.info("Issues processed: $processed of ${issues.size}")
        }

        markApplied()
    }
}
