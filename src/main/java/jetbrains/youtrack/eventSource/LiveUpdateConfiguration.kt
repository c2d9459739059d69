package jetbrains.youtrack.eventSource

import java.util.concurrent.atomic.AtomicLong
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class LiveUpdateConfiguration {
    /**
     * The number of open event streams: each stream adds itself once it is set up and drops out
     * when it closes.
     */
    @Bean("liveUpdateConnectionsCounter")
    open fun liveUpdateConnectionsCounter() = AtomicLong()
}
