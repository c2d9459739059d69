/*
 * Orders the roots of an issue hierarchy using the custom order stored on an issue folder. It can
 * also pick the ordered-issues provider that matches the folder's type. The stored order is read
 * as a gzip stream of longs and passed with the sorted issues to HierarchyNode.buildLinearTree.
 * The sorted nodes are then turned back into entities through the current session.
 */
package jetbrains.charisma.persistent.sortOrder

import java.util.zip.GZIPInputStream
import jetbrains.charisma.persistent.issue.HierarchyNode
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.order.OrderedLongIterable
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdSavedQuery
import kotlinx.dnq.session
import org.springframework.stereotype.Service

@Service("hierarchyRootsOrderProvider")
class HierarchyRootsOrderProvider {

    fun getOrderedRootsIterable(sortedIssues: Iterable<Entity>,
                                issueFolder: XdIssueFolder): Iterable<Entity> {
        val orderedLongIterable = issueFolder.customOrder.let {
            // A folder without a custom order yields an empty order list rather than null.
            if (it == null) null else OrderedLongIterable(GZIPInputStream(it))
        }
        val issueFolderOrder = orderedLongIterable?.toList() ?: emptyList()
        val linearTree = HierarchyNode.buildLinearTree(sortedIssues, null, 0, issueFolderOrder).first
        linearTree.sort()
        // Each sorted node's member is looked up as an entity in the current transient session.
        return linearTree.map { transientEntityStore.session.getEntity(it.member) }
    }

    /**
     * A null folder gives null. A folder that is not a tag, saved query or project throws
     * IllegalArgumentException.
     */
    fun getOrderedIssuesProvider(folder: XdIssueFolder?): OrderedIssuesProvider<*>? {
        if(folder == null) return null
        return when (folder) {
            is XdIssueTag -> IssueTagOrderedIssuesProvider(folder, false)
            is XdSavedQuery -> SavedQueryOrderedIssuesProvider(folder, false)
            is XdProject -> ProjectOrderedIssuesProvider(folder, false)
            else -> throw IllegalArgumentException("Unknown folder type: ${folder.entityId}")
        }
    }
}
