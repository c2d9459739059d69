package jetbrains.youtrack.api.notifications.jabber

import jetbrains.youtrack.api.notifications.JabberConfiguration

/**
 * Makes and configures Jabber services.
 */
interface JabberSenderConfigurator {
    fun create(): YoutrackJabberService

    /**
     * Gives [service] the settings of [config]; [reconnect] asks an open connection to be made
     * anew with them.
     */
    fun configure(service: YoutrackJabberService, config: JabberConfiguration, reconnect: Boolean)

    fun disconnect(service: YoutrackJabberService)
}
