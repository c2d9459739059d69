package jetbrains.youtrack.eventSource

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.ws.rs.core.MediaType
import jetbrains.charisma.context.StatefulContext
import jetbrains.charisma.event.EventProducer
import jetbrains.charisma.event.InMemoryTransactionEventsData
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.glassfish.jersey.media.sse.OutboundEvent
import org.springframework.stereotype.Service

/**
 * Sends the changes of issues to the event streams subscribed to them: once a transaction is
 * flushed, each stream of a changed issue gets an event named after the kind of change (ADD,
 * MODIFY, REMOVE ...) whose data is the id of the changed entity.
 */
@Service("liveUpdateEventProducer")
class LiveUpdateEventProducer : EventProducer {
    private val subscriptions = ConcurrentHashMap<EntityId, MutableList<EventOutputContainer>>()

    /**
     * A ticket for a stream of the changes of [issue], to be redeemed at the event source bus.
     */
    fun subscribe(issue: XdIssue): String {
        val id = issue.entityId
        return eventSourceBus.createTicket { container, _ -> subscriptions.compute(id) { _, streams -> (streams ?: CopyOnWriteArrayList()).apply { add(container) } } }
    }

    override fun produce(data: InMemoryTransactionEventsData, context: StatefulContext?) {
        data.state.values.forEach { execution ->
            execution.events.forEach { send(execution.container.id, it.first.name, execution.target.toIdString()) }
        }
    }

    override fun publishMessages(context: StatefulContext?) {
        context?.messages?.forEach { (issue, messages) ->
            if (issue != null) messages.forEach { send(issue.id, "message", it) }
        }
    }

    override fun sendData(issue: EntityId, user: EntityId, ticketId: String, data: Any) {
        subscriptions[issue]?.filter { it.id == ticketId && it.owner.id == user }?.forEach { write(issue, it, null, data) }
    }

    private fun send(issue: EntityId, name: String, data: Any) {
        subscriptions[issue]?.forEach { write(issue, it, name, data) }
    }

    /**
     * A stream that is closed, or fails to take the event, is closed and dropped.
     */
    private fun write(issue: EntityId, container: EventOutputContainer, name: String?, data: Any) {
        try {
            if (!container.isClosed) {
                val event = OutboundEvent.Builder().apply { if (name != null && !container.omitEventNames) name(name) }
                        .mediaType(MediaType.APPLICATION_JSON_TYPE).data(data).build()
                container.write(event) { "Slow write of an event of $issue: ${it / 1_000_000} ms" }
            }
        } catch (e: Exception) {
            liveUpdateLog.debug(e) { "Can't write an event of $issue" }
            container.close()
        }
        if (container.isClosed) {
            subscriptions.computeIfPresent(issue) { _, streams -> streams.apply { remove(container) }.takeIf { it.isNotEmpty() } }
        }
    }
}
