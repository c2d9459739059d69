/*
 * Collects one transaction's events keyed by target entity, plus a set of removed-entity records.
 */
package jetbrains.charisma.event

import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.exodus.core.dataStructures.Pair
import jetbrains.exodus.core.dataStructures.decorators.HashSetDecorator
import jetbrains.exodus.database.TransientChangesTracker
import jetbrains.exodus.entitystore.Entity

/**
 * Transaction-scope data to aggregate all events being generated during transaction.
 */

class InMemoryTransactionEventsData(
        val author: Entity?,
        val changesTracker: TransientChangesTracker,
        val timestamp: Long
) {
    // event-target to event-types + persistent events
    private val _state: LinkedHashMap<Entity, EventExecutionData> = LinkedHashMap()

    /**
     * A hash set, so adding an equal RemovedEntityData twice keeps only one entry.
     */
    private val _removedEvents = HashSetDecorator<RemovedEntityData>()

    fun addCreatedEvent(
            type: InMemoryEventType,
            container: Entity,
            target: Entity,
            event: Entity?
    ) {
        // Drops events whose target compares equal to null through EntityOperations.equals.
        if (!EntityOperations.equals(target, null)) {
            // The container comes from the first event for a target; later calls with a different
            // container keep the original one.
            var data = _state[target]
            if (data == null) {
                data = EventExecutionData(target, container)
                _state[target] = data
            }

            data.events.add(Pair(type, event))
        }
    }

    fun addRemovedEvent(event: RemovedEntityData) {
        _removedEvents.add(event)
    }

    /**
     * Both are exposed as read-only types over the live collections, and targets keep their
     * insertion order.
     */
    val state: Map<Entity, EventExecutionData>
        get() = _state

    val removedEntities: Set<RemovedEntityData>
        get() = _removedEvents
}
