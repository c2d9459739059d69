/*
 * Receives a transaction's collected event data with its context; EventIssueListener calls only
 * produce, after a flush.
 */
package jetbrains.charisma.event

import jetbrains.charisma.context.StatefulContext
import jetbrains.exodus.entitystore.EntityId

interface EventProducer {
    fun produce(data: InMemoryTransactionEventsData, context: StatefulContext?)
    fun publishMessages(context: StatefulContext?)
    fun sendData(issue: EntityId, user: EntityId, ticketId: String, data: Any)
}
