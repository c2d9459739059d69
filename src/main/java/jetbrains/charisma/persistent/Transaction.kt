/*
 * A read-only transaction entity whose id, timestamp and author id come from a backing DTO;
 * reading any of them throws when no DTO was given.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.Entity

open class Transaction(private val _dto: ITransactionDto? = null): Entity() {
    override val id: String
        get() = dto.id

    val timestamp: Long
        get() = dto.timestamp
    val authorId: String
        get() = dto.authorId

    override fun canAccess(): Boolean = true
    private val dto: ITransactionDto
        get() = _dto ?: throw RuntimeException("Not initialised")
}
