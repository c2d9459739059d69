/*
 * Keeps an in-memory map from each issue's local id to its parent's EntityId so parent lookups can
 * skip the database. init fills the map in bulk from every issue that has a parent. addedOrUpdated
 * and removed then keep it current. extractParentIds answers only from this shared concurrent map.
 */
package jetbrains.charisma.persistent.issue

import java.util.concurrent.ConcurrentHashMap
import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.SourceMappingIterator
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.filter
import mu.KLogging

class CacheParentStrategy() : ParentIssueCachingStrategy {
    /**
     * Keyed by the child's localId alone, with the parent's full EntityId as the value; only
     * issues are ever stored here.
     */
    private val parents = ConcurrentHashMap<Long, EntityId>()

    override fun extractParentIds(issues: Iterable<Entity>, list: List<EntityId>, indices: LongHashMap<Int>): LongHashMap<Any> {
        val result: LongHashMap<Any>
        result = LongHashMap()
        for (id in list) {
            var entityId: EntityId? = parents[id.localId]
            // A parent is reported only when its own localId is a key of indices. For example,
            // with parents {5→3, 7→9} and indices holding 3, the list [5, 7] yields {5→3}.
            if (entityId != null && indices.get(entityId.localId) != null) {
                result.put(id.localId, entityId)
            }
        }
        return result
    }

    override fun addedOrUpdated(issue: XdIssue) {
        var parent: XdIssue? = issue.parent
        // A deleted issue, or one whose parent was cleared, drops its entry, so stale parents are
        // never returned.
        if (parent != null && !issue.deleted) {
            parents[issue.entityId.localId] = parent.entityId
        } else {
            parents.remove(issue.entityId.localId)
        }
    }

    override fun removed(issue: XdIssue) {
        parents.remove(issue.entityId.localId)
    }

    override fun init() {
        val start = System.currentTimeMillis()
        logger.info("starting initializing parent issues cache")

        val issues: Iterable<Entity> = XdIssue.filter { it.parent ne null }.entityIterable
        // This assumes the query yields a tree-keeping iterable; instantiating it gives the
        // store-level iterable that supports selectMany.
        val entityIterableBase = (issues as TreeKeepingEntityIterable).instantiate() as EntityIterableBase

        val iterator = entityIterableBase.selectMany("parent").iterator()
        // Only a SourceMappingIterator exposes which child each parent came from, so with any
        // other iterator nothing is loaded.
        if (iterator is SourceMappingIterator) {
            while (iterator.hasNext()) {
                val parentId: EntityId? = iterator.nextId()
                parentId?.let {
                    // sourceId is the child issue whose "parent" link produced the id just
                    // returned by nextId.
                    parents[iterator.sourceId.localId] = parentId
                }
            }
        }

        logger.info("initializing parent issues cache took ${System.currentTimeMillis() - start} ms")
    }

    companion object : KLogging()
}
