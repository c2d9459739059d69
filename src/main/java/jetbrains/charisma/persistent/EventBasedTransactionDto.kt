/*
 * Adapts an in-memory event to the transaction view; the id falls back to the event's target when
 * the event carries no entity.
 */
package jetbrains.charisma.persistent

import jetbrains.youtrack.api.events.Event

internal class EventBasedTransactionDto(private val event: Event) : ITransactionDto {
    override val id: String
        get() = event.entity?.toIdString() ?: event.target.toIdString()
    override val timestamp: Long
        get() = event.timestamp
    override val authorId: String
        get() = event.author.xdId
}
