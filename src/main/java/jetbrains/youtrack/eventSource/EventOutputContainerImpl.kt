/*
 * Implements EventOutputContainer directly on a Jersey EventOutput, adding optional timing of
 * writes and a close that tolerates a stream which is already shut down.
 */
package jetbrains.youtrack.eventSource

import java.io.IOException

import jetbrains.exodus.database.TransientEntity

import org.glassfish.hk2.api.MultiException
import org.glassfish.jersey.media.sse.EventOutput
import org.glassfish.jersey.media.sse.OutboundEvent

class EventOutputContainerImpl(override val output: EventOutput,
                               override val omitEventNames: Boolean,
                               override val id: String,
                               override val owner: TransientEntity) : EventOutputContainer {
    override val isClosed: Boolean get() = output.isClosed()

    /**
     * The log callback runs only when a write is slow, so building the message costs nothing on
     * the fast path. It receives the elapsed nanoseconds.
     */
    override fun write(event: OutboundEvent, log: (Long) -> Any) {
        if (liveUpdateLog.isDebugEnabled) {
            val encounter = System.nanoTime()
            output.write(event)
            val time = System.nanoTime() - encounter
            if (time > millisSlowWrite) {
                liveUpdateLog.debug(log(time).toString())
            }
        } else {
            output.write(event)
        }
    }

    /**
     * A close that fails with an IOException is ignored. A MultiException is swallowed only when
     * it wraps exactly one IllegalStateException, so [IllegalStateException] is dropped while
     * [IllegalStateException, IOException] is rethrown.
     */
    override fun close() {
        try {
            output.close()
        } catch (ignored: IOException) {
        } catch (e: MultiException) {
            val errors = e.getErrors()
            if (errors.size != 1 || errors[0] !is IllegalStateException) {
                throw e
            }
        }
    }
}
