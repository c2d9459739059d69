/*
 * Wraps one server-sent-event stream together with its owning entity, and offers a write that
 * hands slow-write reports to a message callback supplied by the caller.
 */
package jetbrains.youtrack.eventSource

import jetbrains.exodus.database.TransientEntity
import org.glassfish.jersey.media.sse.EventOutput
import org.glassfish.jersey.media.sse.OutboundEvent

interface EventOutputContainer {
    val output : EventOutput
    val id : String get() = ""
    val omitEventNames : Boolean
    val owner: TransientEntity
    val isClosed : Boolean
    fun write(event: OutboundEvent, log: (Long)->Any)
    fun close()
}
