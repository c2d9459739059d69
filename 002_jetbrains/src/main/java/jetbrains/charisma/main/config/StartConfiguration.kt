package jetbrains.charisma.main.config

import jetbrains.exodus.core.execution.MultiThreadDelegatingJobProcessor
import jetbrains.exodus.entitystore.QueryCancellingPolicy
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

/**
 * Beans that the program's classes inject or look up by name and that no class defines.
 */
@Configuration
open class StartConfiguration {
    /**
     * Runs report jobs; its threads get the report query-cancelling policy.
     */
    @Bean("reportJobProcessor", initMethod = "start", destroyMethod = "finish")
    open fun reportJobProcessor() = MultiThreadDelegatingJobProcessor("ReportJobProcessor", 2)

    /**
     * Reports may take long: their queries are not cancelled.
     */
    @Bean("reportPolicy")
    open fun reportPolicy(): QueryCancellingPolicy = object : QueryCancellingPolicy {
        override fun needToCancel() = false
        override fun doCancel() {}
    }
}
