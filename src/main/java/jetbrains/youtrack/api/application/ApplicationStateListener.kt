package jetbrains.youtrack.api.application

/**
 * A bean told of every state the application enters.
 */
interface ApplicationStateListener {
    fun changed(newState: ApplicationState)
}
