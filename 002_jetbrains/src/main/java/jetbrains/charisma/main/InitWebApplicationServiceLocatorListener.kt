package jetbrains.charisma.main

import jetbrains.springframework.configuration.runtime.ServiceLocatorAdapter

class InitWebApplicationServiceLocatorListener : ServiceLocatorAdapter() {
    /**
     * Runs after the service locator is set up, so beans can be looked up.
     */
    override fun onAfterInit() {
        YouTrackInit.init()
    }
}
