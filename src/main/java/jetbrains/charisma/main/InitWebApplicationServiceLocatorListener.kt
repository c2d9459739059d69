/*
 * A Spring component that listens to the ServiceLocator lifecycle and runs YouTrackInit.init()
 * after the locator has finished initializing. Its lowest-precedence order places it after the
 * other ordered listeners.
 */
package jetbrains.charisma.main

import jetbrains.springframework.configuration.runtime.ServiceLocatorAdapter
import org.springframework.core.Ordered
import org.springframework.core.annotation.Order
import org.springframework.stereotype.Component

@Component
@Order(Ordered.LOWEST_PRECEDENCE)
class InitWebApplicationServiceLocatorListener : ServiceLocatorAdapter() {
    override fun onAfterInit() {
        YouTrackInit.init()
    }
}
