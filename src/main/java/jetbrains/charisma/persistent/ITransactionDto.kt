/*
 * Identifier, timestamp and author id describing one transaction.
 */
package jetbrains.charisma.persistent

interface ITransactionDto {
    val id: String
    val timestamp: Long
    val authorId: String
}
