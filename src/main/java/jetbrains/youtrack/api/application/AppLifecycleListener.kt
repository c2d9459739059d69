package jetbrains.youtrack.api.application

/**
 * A bean started once the application is initialized and stopped at shutdown.
 */
interface AppLifecycleListener {
    /**
     * Runs before [start] on the first start of a new database.
     */
    fun firstStart() {}

    fun start() {}

    fun stop() {}
}
