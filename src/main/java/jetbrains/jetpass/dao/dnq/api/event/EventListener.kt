package jetbrains.jetpass.dao.dnq.api.event

import java.util.concurrent.atomic.AtomicInteger
import jetbrains.exodus.database.TransientStoreSessionListener

/**
 * Tells the changes of the sign-in server's items to the audit, unless suspended.
 */
abstract class EventListener : TransientStoreSessionListener {
    companion object {
        private val suspended = AtomicInteger()

        val isSuspended: Boolean get() = suspended.get() > 0

        fun suspend() {
            suspended.incrementAndGet()
        }

        fun resume() {
            suspended.decrementAndGet()
        }
    }
}
