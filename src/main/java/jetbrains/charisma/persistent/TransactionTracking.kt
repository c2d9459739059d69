/*
 * Lets an entity expose its most recent transaction, built from the last event recorded for it, or
 * null when it has no recorded event.
 */
package jetbrains.charisma.persistent

import jetbrains.youtrack.api.events.eventService
import jetbrains.youtrack.gaprest.RestInternal

import kotlinx.dnq.XdEntity

interface TransactionTracking {
    val xdEntity: XdEntity

    @RestInternal
    val transaction: Transaction?
        get() = eventService.getLastEvent(xdEntity)?.let { Transaction(EventBasedTransactionDto(it)) }
}
