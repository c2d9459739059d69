/*
 * Per-target record of its container and the event type/event pairs, appended in order.
 */
package jetbrains.charisma.event

import jetbrains.exodus.core.dataStructures.Pair
import jetbrains.exodus.entitystore.Entity

class EventExecutionData(val target: Entity, val container: Entity) {
    val events = mutableListOf<Pair<InMemoryEventType, Entity?>>()
}
