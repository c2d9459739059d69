/*
 * Yields source entities in the order of a property index, and entities with equal values keep
 * their source order. Each iterator walks the index and skips ids missing from its own map of
 * source positions. It gathers each run of equal values in a priority queue ordered by source
 * position and emits the run before reading on. Source entities that the index never reaches
 * follow in source order, and a null source entity comes last.
 */
package jetbrains.charisma.persistent.sortOrder

import com.jetbrains.teamsys.dnq.database.EntityOperations
import java.util.PriorityQueue
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.PropertyValueIterator
import jetbrains.youtrack.api.parser.OrderedEntitiesListener

class InMemoryStableSortIterable(private val persistentStore: PersistentEntityStore,
                                 private val transientStore: TransientEntityStore,
                                 private val propIndex: EntityIterableBase,
                                 val source: Iterable<Entity>,
                                 private val sourceTypeId: Int,
                                 private val callback: OrderedEntitiesListener?) : Iterable<Entity> {
    override fun iterator(): Iterator<Entity> {
        // This needs a session bound to the current thread. The index iterator must be a
        // PropertyValueIterator, because values are read from it.
        return StableSortIterator(propIndex.iterator() as PropertyValueIterator, transientStore.threadSession!!)
    }

    // Position of each source entity of the sorted type, used to keep equal values in source order
    private val rightOrder: MutableMap<EntityId?, Int>
        get() {
            // The map is rebuilt on every access, so each iterator gets its own map and empties it
            // as entities are emitted.
            val rightOrder = mutableMapOf<EntityId?, Int>()
            source
                    .mapIndexed { index, entity ->
                        if (EntityOperations.equals(entity, null)) {
                            rightOrder.put(null, index)
                        } else {
                            val id = entity.id
                            // Ids of other entity types are left out, so they are skipped when
                            // they appear in the index. A repeated id keeps its last index.
                            if (sourceTypeId == id.typeId) rightOrder.put(id, index)
                        }
                    }
            return rightOrder
        }

    private inner class StableSortIterator(private val propertyValueIterator: PropertyValueIterator,
                                           private val session: TransientStoreSession) : Iterator<Entity> {
        private val rightOrder: MutableMap<EntityId?, Int> = this@InMemoryStableSortIterable.rightOrder
        private val sameValueQueue: PriorityQueue<EntityId?> = PriorityQueue(4) { e1, e2 ->
            rightOrder[e1]!! - rightOrder[e2]!!
        }
        /**
         * These hold the value and id of the first entity of the next run, read ahead when a
         * different value ended the previous scan.
         */
        private var lastValue: Comparable<Any>? = null
        private var lastEntityId: EntityId? = null
        private var nextId: EntityId? = null
        private var hasNext: Boolean = false
        private var hasNextValid: Boolean = false
        private var customOrderFinished: Boolean = false

        override fun hasNext(): Boolean {
            if (!hasNextValid) {
                hasNext = hasNextImpl()
                hasNextValid = true
            }
            return hasNext
        }

        override fun next(): Entity {
            if (hasNext()) {
                val resultId = nextId
                hasNextValid = false
                callbackIfNeeded()
                return session.newEntity(persistentStore.getEntity(resultId
                        ?: throw NoSuchElementException()) ?: throw NoSuchElementException())
            }
            throw NoSuchElementException()
        }

        // Collects the next run of entities with equal property value and emits them in source order
        private fun hasNextImpl(): Boolean {
            val sameValueQueue = sameValueQueue
            val rightOrder = rightOrder
            // A new run is scanned only after the previous one has been fully emitted. The
            // read-ahead entity starts it.
            if (sameValueQueue.isEmpty()) {
                var lastValue = lastValue
                if (lastValue != null) {
                    sameValueQueue.offer(lastEntityId)
                    this.lastValue = null
                    lastEntityId = null
                }
                main@ while (propertyValueIterator.hasNext()) {
                    val nextId = propertyValueIterator.nextId()
                    if (rightOrder.containsKey(nextId)) {
                        val currentValue = propertyValueIterator.currentValue() as Comparable<Any>?
                        when {
                            // A null value joins the current run and clears the comparison value,
                            // so the next non-null value joins this run too.
                            currentValue == null || lastValue == null -> {
                                sameValueQueue.offer(nextId)
                                lastValue = currentValue
                            }
                            lastValue.compareTo(currentValue) == 0 -> {
                                sameValueQueue.offer(nextId)
                                lastValue = currentValue
                            }
                            else -> {
                                // Example: an index A=1, B=1, C=2 with source order B, A, C queues
                                // A and B and stores C here. It then emits B before A, and C
                                // starts the next run.
                                this.lastValue = currentValue
                                lastEntityId = nextId
                                break@main
                            }
                        }
                    }
                }
            }
            // The queue is empty here only once the index has no more ids. The remaining non-null
            // source entities are then queued and emitted in source order.
            while (true) {
                if (!sameValueQueue.isEmpty()) {
                    nextId = sameValueQueue.poll()
                    rightOrder.remove(nextId)
                    return true
                }
                if (rightOrder.keys.all { it == null }) {
                    break
                }
                rightOrder.keys.filterNotNull().forEach { sameValueQueue.offer(it) }
            }
            // The null source entity, if present, is emitted last with a null id.
            return if (rightOrder.containsKey(null)) {
                rightOrder.remove(null)
                nextId = null
                true
            } else false
        }

        private fun callbackIfNeeded() {
            callback ?: return
            if (customOrderFinished) return
            // When no read-ahead entity is pending, the flag is set. This call still reports the
            // current id, but later ids are not reported.
            if (lastEntityId == null || lastValue == null) customOrderFinished = true
            nextId?.let { callback.onEntityOrdered(it) }
        }
    }


}
