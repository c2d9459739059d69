package jetbrains.youtrack.api.notifications.jabber

import jetbrains.youtrack.api.notifications.JabberConfiguration
import jetbrains.youtrack.core.annotations.LocalScoped
import org.springframework.stereotype.Service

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

@LocalScoped
@Service("jabberConfigurator")
class JabberSenderConfiguratorImpl : JabberSenderConfigurator {
    override fun create(): YoutrackJabberService = YoutrackJabberServiceImpl()

    override fun configure(service: YoutrackJabberService, config: JabberConfiguration, reconnect: Boolean) {
        (service as YoutrackJabberServiceImpl).configuration = config
    }

    override fun disconnect(service: YoutrackJabberService) {
        (service as YoutrackJabberServiceImpl).configuration = null
    }
}
