// Stand-in for the XMPP client: configures the stand-in Jabber service.
package jetbrains.youtrack.api.notifications.jabber

import jetbrains.youtrack.api.notifications.JabberConfiguration
import jetbrains.youtrack.core.annotations.LocalScoped
import org.springframework.stereotype.Service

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
