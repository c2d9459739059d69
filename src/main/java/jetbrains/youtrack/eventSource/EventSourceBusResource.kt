/*
 * Exposes a server-sent-events endpoint that is authorised by one-time tickets instead of normal
 * request authentication. A logged-in caller registers an initializer through createTicket and
 * receives a random ticket id. The client then opens GET eventSourceBus?ticket=id. events consumes
 * the ticket, checks that it has not expired, and runs the initializer under the ticket's user to
 * set up the stream. Each stream is a TrackedEventOutput built on the shared
 * liveUpdateConnectionsCounter, which hasConnections and getConnectionsCount read.
 */
package jetbrains.youtrack.eventSource

import java.math.BigInteger
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong

import javax.ws.rs.GET
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.Context
import javax.ws.rs.core.UriInfo

import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.gap.resource.get
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.xodus.lang.get
import jetbrains.youtrack.core.security.getPrincipalManager
import jetbrains.youtrack.gaprest.exception.LocalizedNotAuthorizedException
import jetbrains.youtrack.gaprest.filters.AuthIgnored

import mu.KLogging

import org.glassfish.jersey.media.sse.EventOutput
import org.slf4j.MDC
import org.springframework.stereotype.Component

import webr.framework.controller.BaseApplication

@Component("eventSourceBusResource")
@Path("eventSourceBus")
@Produces("text/event-stream")
@AuthIgnored
class EventSourceBusResource() : Resource<Entity> {
    @Context
    private lateinit var args: UriInfo
    /**
     * The counter is fetched from the service locator on each access, so every resource instance
     * and every ticket share one count.
     */
    private val connections: AtomicLong
        get() = ServiceLocator.getBean("liveUpdateConnectionsCounter") as AtomicLong

    /**
     * Map of tickets that can be used to access any event source resource.
     * Ticket can be consumed only once, and it should be used as soon as possible.
     */
    private val oneTimeTickets = Collections.synchronizedMap(object : LinkedHashMap<String, EventSourceTicket>() {
        // After each insertion the map evicts its oldest ticket once it holds more than 1000, so
        // the 1001st pending ticket pushes out the first.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, EventSourceTicket>?): Boolean {
            if (size > 1000) {
                logger.debug("Will remove old ticket.")
                return true
            }
            return false
        }
    })

    @GET
    fun events(): EventOutput {
        val id = args["ticket"]
        val ticket = oneTimeTickets.remove(id)
        if (ticket != null) {
            // The logging context is set before the expiry check, so a rejected ticket is still
            // logged under its user's login and remote address.
            MDC.put("username", (ticket.user["login"]).toString() + "@" + BaseApplication.getRequest()?.remoteAddr)
            if (ticket.expired(System.currentTimeMillis())) {
                throw LocalizedNotAuthorizedException("EventSource.expired_ticket_provided", id)
            }
            return ticket.createOutput(args, connections)
        } else {
            throw LocalizedNotAuthorizedException("EventSource.invalid_ticket_provided", id)
        }
    }

    /**
     * The initializer is stored and not run until the client connects. The ticket is tied to
     * whoever is logged in when it is created.
     */
    fun createTicket(initializer: (EventOutputContainer, UriInfo) -> Unit) : String {
        val ticket = EventSourceTicket(initializer, user = loggedInUser)
        oneTimeTickets[ticket.id] = ticket
        return ticket.id
    }

    fun hasConnections(): Boolean = connections.get() > 0
    fun getConnectionsCount(): Long = connections.get()

    /**
     * The id is a 150-bit random number written in base 32. The ticket expires 30 seconds after it
     * is constructed.
     */
    class EventSourceTicket(val initializer: (EventOutputContainer, UriInfo) -> Unit,
                            val id: String = BigInteger(150, rng).toString(32),
                            private val expires: Long = System.currentTimeMillis() + 30_000,
                            val user: TransientEntity) {
        // The check is strict: a ticket created at 1000 expires at 31000, is still valid at now
        // 31000, and is expired at 31001.
        fun expired(now: Long): Boolean {
            return expires < now
        }

        // The user is set as temporary server principal only while the initializer runs. The
        // finally block clears it even if the initializer throws. afterInit is reached only when
        // initialisation succeeds.
        fun createOutput(uriInfo: UriInfo, counter: AtomicLong): EventOutput {
            val output = TrackedEventOutput(counter)
            val principalManager = getPrincipalManager()
            try {
                principalManager.setTemporaryServerPrincipal(user)
                initializer(EventOutputContainerImpl(output, uriInfo.omitEventNames, id, user), uriInfo)
                output.afterInit()
            } finally {
                principalManager.unsetTemporaryServerPrincipal()
            }
            MDC.put("username", (user["login"]).toString() + "@" + BaseApplication.getRequest()?.remoteAddr)
            return output
        }
    }

    companion object: KLogging()
}
