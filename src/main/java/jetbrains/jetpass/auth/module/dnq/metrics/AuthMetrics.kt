package jetbrains.jetpass.auth.module.dnq.metrics

import java.util.concurrent.atomic.AtomicLong
import org.springframework.stereotype.Component

/**
 * Counts of how the sign-in server is used.
 */
@Component("authMetrics")
class AuthMetrics {
    private val permanentTokenClientsUsage = AtomicLong()

    /**
     * Counts a request that came with a permanent token.
     */
    fun incPermanentTokenClientsUsage() {
        permanentTokenClientsUsage.incrementAndGet()
    }
}
