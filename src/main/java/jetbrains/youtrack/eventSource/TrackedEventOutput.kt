package jetbrains.youtrack.eventSource

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import org.glassfish.jersey.media.sse.EventOutput
import org.glassfish.jersey.media.sse.OutboundEvent

/**
 * EventOutput that keeps [counter] in step with the number of open outputs:
 * [afterInit] increments it, and it is decremented once when the output is closed or a write fails.
 *
 * @param counter subscribers counter shared between outputs
 */
class TrackedEventOutput(val counter: AtomicLong) : EventOutput() {

    private val closed: AtomicBoolean = AtomicBoolean()

    override fun write(chunk: OutboundEvent) {
        try {
            super.write(chunk)
        } catch (t: Throwable) {
            // A failed write counts as closing the output before the error propagates.
            ensureClosed()
            throw t
        }

    }

    override fun close() {
        try {
            super.close()
        } finally {
            // Runs even if super.close throws, so the counter still drops.
            ensureClosed()
        }
    }

    /**
     * Nothing here calls this, yet closing always decrements; skipping it leaves the counter one
     * too low.
     */
    fun afterInit() {
        counter.incrementAndGet()
    }

    private fun ensureClosed() {
        // compareAndSet makes the decrement happen once, even when close repeats or races with a
        // failing write.
        if (closed.compareAndSet(false, true)) {
            counter.decrementAndGet()
        }
    }
}
