package jetbrains.charisma.main

import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.ApplicationStateListener

/**
 * A listener of one state of the application: [changed] runs when the application enters it.
 */
abstract class SingleElementApplicationStateListener(private val state: ApplicationState) : ApplicationStateListener {
    override fun changed(newState: ApplicationState) {
        if (newState == state) changed()
    }

    abstract fun changed()
}
