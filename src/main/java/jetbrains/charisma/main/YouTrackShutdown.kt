/*
 * Runs application shutdown once the service locator exists, moving the application state through
 * SHUTTING_DOWN, APP_LIFECYCLE_STOP and SHUT_DOWN. It stops lifecycle listeners only if hub
 * integration had started, then clears JavaBeans and resource bundle caches.
 */
package jetbrains.charisma.main

import java.beans.Introspector
import java.util.ResourceBundle

import jetbrains.charisma.plugin.appLifecycleListeners
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.config.applicationStateHolder

import mu.KLogging

internal object YouTrackShutdown : KLogging() {

    fun shutdown() {
        if (!ServiceLocator.isInited()) {
            return
        }
        // Read before the state is overwritten, since afterwards it would always be SHUTTING_DOWN.
        val appLifecycleListenersInited = applicationStateHolder.get().isLaterThan(ApplicationState.HUB_INTEGRATION_STARTED);
        applicationStateHolder.set(ApplicationState.SHUTTING_DOWN)
        if (appLifecycleListenersInited) {
            logger.info("Stopping appLifecycleListeners")
            appLifecycleListeners.stop()
        } else {
            logger.info("App lifecycle listeners have not been initialized. Skipping their stop.")
        }
        applicationStateHolder.set(ApplicationState.APP_LIFECYCLE_STOP)

        Introspector.flushCaches()

        try {
            // Called through reflection; a failure is logged and shutdown still reaches SHUT_DOWN.
            ResourceBundle::class.java.getMethod("clearCache").invoke(YouTrackShutdown::class.java.classLoader)
        } catch (e: ReflectiveOperationException) {
            logger.error ("Can't invoke ResourceBundle.clearCache.", e);
        }

        applicationStateHolder.set(ApplicationState.SHUT_DOWN)
    }
}
