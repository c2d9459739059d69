package jetbrains.charisma.main.config

import jetbrains.charisma.event.EventMarker
import jetbrains.exodus.core.execution.MultiThreadDelegatingJobProcessor
import jetbrains.exodus.entitystore.QueryCancellingPolicy
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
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

    /**
     * Marks changes made with notifications muted.
     */
    @Bean("silentApplyEventMarker")
    open fun silentApplyEventMarker() = EventMarker().apply { id = 1 }

    /**
     * Marks changes that the system makes on its own.
     */
    @Bean("systemApplyEventMarker")
    open fun systemApplyEventMarker() = EventMarker().apply { id = 2 }

    /**
     * The entity types of the model, filled from the entity classes when the service locator is up.
     */
    @Bean("modelMetaData")
    open fun modelMetaData() = ModelMetaDataImpl()
}
