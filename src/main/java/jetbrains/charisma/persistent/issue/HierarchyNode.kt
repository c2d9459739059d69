/*
 * Builds the tree of issues and their parent issues for a folder view, or a flat list when
 * flattening is asked for. buildHierarchy fetches the ordered issues. buildLinearTree gives each
 * issue a weight, then walks each issue up its parent chain through processIssue and getParent,
 * collecting nodes in a map keyed by local id. Once the tree exists, each node's children are
 * sorted by the stored subtask order and the roots are sorted by weight. In the tree case,
 * skipRoot and topRoot page by distinct roots rather than by issues.
 */
package jetbrains.charisma.persistent.issue

import java.util.zip.GZIPInputStream

import jetbrains.charisma.persistent.issueLinkTypeAux
import jetbrains.charisma.persistent.queries.asIdSequence
import jetbrains.charisma.persistent.queries.toTransientEntity
import jetbrains.charisma.persistent.sortOrder.OrderedIssuesProvider
import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.exodus.core.dataStructures.hash.LongHashSet
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.parser.OrderedEntitiesListener
import jetbrains.youtrack.context.Context
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.order.OrderedLongIterable
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdLinkedIssuesOrder

import kotlinx.dnq.toXd
import kotlinx.dnq.query.firstOrNull

/**
 * A node for one issue. When indices is given, the issue's position there becomes its weight, so
 * nodes compare by that position and issues absent from it sort last.
 */
class HierarchyNode(val member: EntityId, memberId: Long, indices: LongHashMap<Int>? = null) : Comparable<HierarchyNode> {

    val matches: Boolean
    var weight: Int

    init {
        val sortIndex = indices?.get(memberId)
        if (sortIndex == null) {
            // With no indices every node matches; with indices, only listed issues do, so a parent
            // pulled in from outside the result gets matches false.
            matches = indices == null
            weight = Int.MAX_VALUE
        } else {
            matches = true
            weight = sortIndex
        }
    }


    var children: ArrayList<HierarchyNode>? = null

    private fun addChild(node: HierarchyNode) {
        // The list is created lazily, so leaves keep null rather than an empty list.
        children?.add(node) ?: run {
            children = arrayListOf(node)
        }
    }

    private fun sortChildren(session: TransientStoreSession, issueFolder: XdIssueFolder, listener: OrderedEntitiesListener? = null) {
        // Leaves are skipped, and a node with no stored subtask order for this folder keeps its
        // children in insertion order.
        children?.let { children ->
            val order = XdLinkedIssuesOrder.findBy(
                    member.toTransientEntity(session).toXd<XdIssue>(),
                    issueFolder,
                    issueLinkTypeAux.subtask!!).firstOrNull() ?: return
            // Positions start at 1, e.g. sortOrder [12, 4] gives 12→1 and 4→2.
            val indices = LongHashMap<Int>().apply {
                var w = 1
                order.sortOrder.forEach { put(it, w++) }
            }
            if (children.size > 1) {
                // sortBy is stable, so children missing from the stored order keep their relative
                // order behind the ordered ones; the listener hears about children that have a
                // position.
                children.sortBy { e ->
                    val i = indices[e.member.localId]
                    if (i == null) {
                        Int.MAX_VALUE
                    } else {
                        listener?.onChildEntityOrdered(e.member)
                        i
                    }
                }
            }
        }
    }

    override fun compareTo(other: HierarchyNode) = weight.compareTo(other.weight)

    companion object {
        // Map passed to every flattened result in place of a real node map.
        val dummy: LongHashMap<HierarchyNode> = LongHashMap()

        fun buildHierarchy(wrapper: OrderedIssuesProvider<*>, user: XdUser, context: Context, flatten: Boolean = false, topRoot: Int?, skipRoot: Int): HierarchyResult {
            val iterable = wrapper.getIssues(user, context, true)
            // Subquery folders keep the provider's order; other folders get the custom order
            // applied, reporting to the listener.
            val result = if (wrapper is IssueFolderWithSubQuery) iterable else {
                wrapper.applyCustomOrder(iterable, context.orderedIssuesListener)
            }
            // The result carries the iterable as returned by the provider, not the reordered one.
            return (if (flatten) {
                buildFlattenedTree(result, topRoot, skipRoot).let { issues ->
                    HierarchyResult(dummy, issues, iterable)
                }
            } else {
                // The custom root order is a gzip-compressed stream of long ids; without one the
                // list is empty and roots keep their query order.
                val rootOrder = wrapper.issueFolder.customOrder?.let { customOrder ->
                    OrderedLongIterable(GZIPInputStream(customOrder)).toList()
                } ?: emptyList<Long>()
                buildLinearTree(result, topRoot, skipRoot, rootOrder).let { (roots, map) ->
                    val session = DnqUtils.getCurrentTransientSession()
                    // Children are sorted only after every node exists, because later issues can
                    // still attach children to earlier nodes.
                    map.values.forEach { it.sortChildren(session, wrapper.issueFolder, context.orderedIssuesListener) }
                    roots.sort()
                    HierarchyResult(map, roots, iterable)
                }
            })
        }

        fun buildFlattenedTree(issues: Iterable<Entity>, topRoot: Int?, skipRoot: Int): List<HierarchyNode> {
            // Paging here counts issues: skipRoot are dropped, then at most topRoot kept; nodes
            // get no indices, so all match with equal weight.
            val drop = issues.asIdSequence.drop(skipRoot)
            return (if (topRoot == null) drop else drop.take(topRoot)).map { HierarchyNode(it, it.localId) }.toList()
        }

        fun buildLinearTree(issues: Iterable<Entity>, topRoot: Int?, skipRoot: Int, rootsOrder: List<Long>): Pair<ArrayList<HierarchyNode>, LongHashMap<HierarchyNode>> {
            val session = DnqUtils.getCurrentTransientSession()
            val issueIds = issues.asIdSequence.toList()
            // roots from the custom order come first, the remaining issues keep their query order
            val indices = LongHashMap<Int>(issueIds.size).apply {
                var weight = 1
                rootsOrder.forEach { put(it, weight++) }
                // computeIfAbsent keeps custom positions, e.g. rootsOrder [7, 3] and issues [3, 5,
                // 7, 9] give 7→1, 3→2, 5→3, 9→4.
                issueIds.forEach { computeIfAbsent(it.localId) { weight++ } }
            }
            // When this map is null, getParent reads the parent link instead.
            val parents = parentIssueCache.extractParentIds(issues, issueIds, indices)
            val skippedParents = HashSet<Long>()
            val roots = ArrayList<HierarchyNode>()
            val nodes = LongHashMap<HierarchyNode>(issueIds.size)

            issues.forEach { item ->
                val id = item.id.localId
                if (!nodes.containsKey(id)) {
                    val (rootIssue, newNodes) = processIssue(session, item, indices, nodes, parents)
                    // A chain that joined an existing node or looped adds its nodes without a new
                    // root, counting against neither skipRoot nor topRoot.
                    if (rootIssue == null) {
                        nodes.putAll(newNodes.associateBy { it.member.localId })
                        return@forEach
                    }
                    // The first skipRoot distinct roots are skipped and their nodes stay out of
                    // the map, so later issues of the same tree rebuild the chain, reach the same
                    // root and are dropped below; the set stops repeats counting twice.
                    if (skippedParents.size < skipRoot) {
                        skippedParents.add(rootIssue.member.localId)
                        return@forEach
                    }
                    // After topRoot roots, new trees are dropped, but issues joining kept trees
                    // still attach through the branch above.
                    if (topRoot != null && roots.size >= topRoot || skippedParents.contains(rootIssue.member.localId)) {
                        return@forEach
                    }
                    roots.add(rootIssue)
                    nodes.putAll(newNodes.associateBy { it.member.localId })
                }
            }

            return roots to nodes
        }

        // Returns no root node when the chain of parents reaches an already known node or loops.
        private fun processIssue(
            session: TransientStoreSession,
            entity: Entity,
            indices: LongHashMap<Int>,
            existingNodes: MutableMap<Long, HierarchyNode>,
            parents: LongHashMap<Any>?
        ): Pair<HierarchyNode?, List<HierarchyNode>> {
            // prevNode is the node from the previous step, the child of the current issue;
            // stopList holds parent ids already climbed, to catch cycles.
            var prevNode: HierarchyNode? = null
            val createdNodes = mutableListOf<HierarchyNode>()
            var stopList: LongHashSet? = null
            var currentIssue = entity
            var currentEntityId = currentIssue.id
            var currentId = currentEntityId.localId
            do {
                val parent = getParent(currentIssue, session, indices, parents)
                currentEntityId = currentIssue.id
                currentId = currentEntityId.localId
                // No parent means the current issue is the root, built after the loop.
                if (parent == null) break

                val parentId = parent.id.localId

                val node = HierarchyNode(currentEntityId, currentId, indices)
                prevNode?.let { node.addChild(it) }
                prevNode = node

                createdNodes.add(node)
                val parentNode = existingNodes[parentId]
                // Reaching a known node ends the walk: the new chain hangs under it and no root is
                // returned.
                if (parentNode != null) {
                    parentNode.addChild(node)
                } else {
                    if (stopList == null) {
                        stopList = LongHashSet()
                    }
                    // A parent seen before means the chain loops, so the walk stops and the nodes
                    // made so far are returned without a root.
                    if (stopList.add(parentId)) {
                        currentIssue = parent
                        continue
                    }
                }
                return null to createdNodes
            } while (true)

            val rootNode = HierarchyNode(currentEntityId, currentId, indices)
            prevNode?.let { rootNode.addChild(it) }
            createdNodes.add(rootNode)
            return rootNode to createdNodes
        }

        private fun getParent(entity: Entity, session: TransientStoreSession, indices: LongHashMap<Int>, parents: LongHashMap<Any>?): Entity? {
            if (parents != null) {
                // Only values that are entity ids count as parents; any other value or a missing
                // key means no parent.
                return parents[entity.id.localId].let { if (it is EntityId) it.toTransientEntity(session) else null }
            }
            // The parent link is followed only when the parent has an index, i.e. is in the result
            // or the custom root order, so chains stop at the edge of the query.
            return entity.getLink("parent")?.takeIf { indices[it.id.localId] != null }
        }
    }
}
