/*
 * Adapts a stored event entity to the transaction view, reading the id, timestamp and author link
 * again on every access.
 */
package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.Entity

internal class EntityBasedTransactionDto(private val eventEntity: Entity) : ITransactionDto {
    override val id: String
        get() = eventEntity.toIdString()
    override val timestamp: Long
        get() = eventEntity.getProperty("timestamp") as Long
    override val authorId: String
        get() = eventEntity.getLink("author")!!.toIdString()
}
