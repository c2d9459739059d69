package jetbrains.charisma.main.config

import jetbrains.charisma.persistent.isReadonly
import jetbrains.charisma.persistent.notificationSettingsRestorers
import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.youtrack.api.notifications.JabberConfiguration
import jetbrains.youtrack.api.notifications.jabber.JabberSenderConfigurator
import jetbrains.youtrack.api.notifications.jabber.YoutrackJabberService
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.isYoutrackHosted

import org.springframework.stereotype.Service

@LocalScoped
@Service("youtrackJabberConfigurator")
class JabberConfigurator(
    private val jabber: JabberSenderConfigurator,
    private val jabberService: YoutrackJabberService
) : YoutrackConfigurator {

    /**
     * A getter, so each access wraps the current xdNotificationsConfig.
     */
    private val delegatedConfig get() = DelegatedJabberConfiguration(xdNotificationsConfig)

    val config: JabberConfiguration
        get() {
            // The restorer's default configuration wins only when defaultJabber is set and it
            // exists; otherwise the stored settings are used.
            if (xdNotificationsConfig.defaultJabber) {
                return notificationSettingsRestorers.defaultJabberConfiguration ?: delegatedConfig
            }
            return delegatedConfig
        }

    override fun configure() {
        // Same order as email: stored settings are fixed first, so the sender below sees the
        // result.
        if (!isReadonly()) {
            if (isYoutrackHosted()) {
                fixHosted()
            } else {
                fixStandalone()
            }
        }
        // Runs on every configure, read-only instances included.
        jabber.configure(jabberService, config, true)
    }

    /**
     * If the stored jabber server equals the configured hosted one, switches to the default jabber settings
     * and clears the stored server and credentials.
     */
    private fun fixHosted() {
        val config = xdNotificationsConfig
        // Only the server is compared, against the first key of JABBER_SERVER.
        if (config.jabberServer == ConfigurationParameter.getParameter(ConfigurationParameter.JABBER_SERVER.key[0])) {
            config.defaultJabber = true
            config.jabberServer = null
            config.jabberLogin = null
            config.jabberPassword = null
        }
    }

    /**
     * Resets the default (hosted) jabber settings stored in the db of a standalone instance.
     *
     * NB: this method should be called ONLY from standalone code flow!
     */
    private fun fixStandalone() {
        val config = xdNotificationsConfig
        if (config.defaultJabber) { // default settings exist only in hosted mode - disable jabber and clear them
            config.defaultJabber = false
            config.enableJabber = false
            config.jabberServer = null
            config.jabberLogin = null
            config.jabberPassword = null
        }
    }
}
