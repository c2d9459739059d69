/*
 * Per-entity-type processor for one transient change, naming its target and event entity types.
 */
package jetbrains.charisma.event

import jetbrains.exodus.database.TransientEntityChange

interface ChangeHandler {

    val targetEntityType: String
    val eventEntityType: String
    fun isTarget(): Boolean

    fun handle(change: TransientEntityChange, data: InMemoryTransactionEventsData, marker: EventMarker?)
}
