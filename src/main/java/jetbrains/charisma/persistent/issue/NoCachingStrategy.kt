/*
 * Finds parent issues without keeping a cache: extractParentIds recomputes the links on every
 * call, and the init, update and remove hooks do nothing.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.SourceMappingIterator
import jetbrains.youtrack.core.persistent.issue.XdIssue

object NoCachingStrategy : ParentIssueCachingStrategy {
    override fun extractParentIds(issues: Iterable<Entity>, list: List<EntityId>, indices: LongHashMap<Int>): LongHashMap<Any>? {
        // Only EntityIterableBase exposes the source needed to follow parent links, so other
        // iterables yield null.
        if (issues !is EntityIterableBase) return null
        val parents = LongHashMap<Any>(list.size, 0f)
        (issues.source.selectMany("parent").iterator() as? SourceMappingIterator)?.also {
            while (it.hasNext()) {
                val id = it.nextId()
                // A parent is recorded only if its local id is in indices, keyed by the child's
                // local id.
                if (id != null && indices[id.localId] != null) {
                    parents.put(it.sourceId.localId, id)
                }
            }
        }
        return parents
    }

    override fun init() {}

    override fun addedOrUpdated(issue: XdIssue) {}

    override fun removed(issue: XdIssue) {}
}
