package jetbrains.youtrack.api.application

import jetbrains.springframework.configuration.runtime.ServiceLocator
import mu.KLogging
import org.springframework.stereotype.Component

/**
 * Holds the application's current state. Setting a state tells every [ApplicationStateListener]
 * bean, in the order they are found; a failing listener stops the state change.
 */
@Component("applicationStateHolder")
class ApplicationStateHolder {
    @Volatile
    private var state = ApplicationState.SPRING_INITIALIZED

    fun get(): ApplicationState = state

    fun set(newState: ApplicationState) {
        logger.info { "Application state: $newState" }
        state = newState
        ServiceLocator.getBeansOfType(ApplicationStateListener::class.java).values.forEach { it.changed(newState) }
    }

    companion object : KLogging()
}
