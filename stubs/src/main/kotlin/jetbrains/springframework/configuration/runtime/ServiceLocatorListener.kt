// Stands in for the maker's service-locator listener: beans told once the context is up.
package jetbrains.springframework.configuration.runtime

interface ServiceLocatorListener {
    /**
     * Runs once for each listener bean after the service locator has created the context.
     */
    fun onAfterInit()

    /**
     * Bean names of the listeners that must have run before this one.
     */
    fun getDependeeNames(): List<String> = emptyList()
}

abstract class ServiceLocatorAdapter : ServiceLocatorListener {
    override fun onAfterInit() {}
}
