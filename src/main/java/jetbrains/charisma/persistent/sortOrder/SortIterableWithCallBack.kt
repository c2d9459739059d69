/*
 * Wraps a sorted entity iterable so a listener learns which given-out entities hold a place in the
 * manual order. Without a listener the inner iterator is returned unchanged. With one, each entity
 * or id passes through a check against the set of ordered ids before reaching the caller.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterator
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.youtrack.api.parser.OrderedEntitiesListener

/**
 * The entities of [sorted] in its order. While iterating, [listener] hears of every entity that
 * has a place in [orderedIds], the manual order [sorted] was sorted by.
 */
class SortIterableWithCallBack(private val sorted: EntityIterableBase,
                               private val listener: OrderedEntitiesListener?,
                               private val orderedIds: EntityIterableBase) : EntityIterableBase(sorted.transaction) {

    override fun ids(txn: PersistentStoreTransaction): List<EntityId> = sorted.ids(txn)

    /**
     * Reports this iterable as the result of a sort, as [sorted] is.
     */
    override fun isSortResult(): Boolean = true

    override fun iterator(): EntityIterator {
        val inner = sorted.iterator()
        val listener = listener ?: return inner
        val txn = transaction
        // Read once per iterator, on the first report, from the transaction this iterable was made
        // in.
        val ordered: Set<EntityId> by lazy { orderedIds.ids(txn).toHashSet() }
        return object : EntityIterator {
            override fun hasNext(): Boolean = inner.hasNext()

            override fun next(): Entity = inner.next().also { report(it.id) }

            /**
             * Ids are reported too, so callers that walk only ids still notify the listener.
             */
            override fun nextId(): EntityId? = inner.nextId()?.also { report(it) }

            private fun report(id: EntityId) {
                if (id in ordered) listener.onEntityOrdered(id)
            }
        }
    }
}
