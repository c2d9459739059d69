package jetbrains.charisma.persistent

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.emailConfigurator
import jetbrains.charisma.main.config.jabberConfigurator
import jetbrains.youtrack.api.notifications.EmailConfiguration
import jetbrains.youtrack.api.notifications.JabberConfiguration
import jetbrains.youtrack.core.persistent.XdMailSendProtocol
import jetbrains.youtrack.core.ssl.XdStorageEntry
import org.springframework.stereotype.Component

/**
 * The default mail and Jabber servers of a hosted instance. They come from the configuration
 * parameters (smtpHost, smtpPort, jabberServer and the like), never from the database, and are
 * used while the stored settings say defaultSmtp or defaultJabber.
 */
@Component("notificationSettingsRestorers")
class NotificationSettingsRestorers {

    /** The default mail server; null when no smtpHost parameter is set. */
    val defaultEmailConfiguration: EmailConfiguration?
        get() {
            val host = parameter(ConfigurationParameter.SMTP_HOST) ?: return null
            return DefaultEmailConfiguration(
                    smtpHost = host,
                    smtpPort = parameter(ConfigurationParameter.SMTP_PORT)?.toIntOrNull() ?: 0,
                    mailProtocol = parameter(ConfigurationParameter.MAIL_PROTOCOL)?.let { XdMailSendProtocol.fromString(it) },
                    smtpAnonymous = parameter(ConfigurationParameter.SMTP_ANONYMOUS)?.toBoolean() ?: false,
                    smtpLogin = parameter(ConfigurationParameter.SMTP_LOGIN),
                    smtpPassword = parameter(ConfigurationParameter.SMTP_PASSWORD),
                    smtpFrom = parameter(ConfigurationParameter.SMTP_FROM),
                    smtpEnvelopeFrom = parameter(ConfigurationParameter.SMTP_ENVELOPE_FROM))
        }

    /** The default Jabber server; null when no jabberServer parameter is set. */
    val defaultJabberConfiguration: JabberConfiguration?
        get() {
            val server = parameter(ConfigurationParameter.JABBER_SERVER) ?: return null
            return DefaultJabberConfiguration(
                    jabberServer = server,
                    jabberPort = parameter(ConfigurationParameter.JABBER_PORT)?.toIntOrNull() ?: 0,
                    jabberServiceName = parameter(ConfigurationParameter.JABBER_SERVICE_NAME),
                    jabberLogin = parameter(ConfigurationParameter.JABBER_LOGIN),
                    jabberPassword = parameter(ConfigurationParameter.JABBER_PASSWORD))
        }

    /**
     * Switches mail back to the default server: the stored server and credentials are cleared,
     * and the mail sender is configured anew. Reply-to and the sender name are kept.
     */
    fun restoreSmtp() {
        val config = xdNotificationsConfig
        config.defaultSmtp = true
        config.enableSmtp = true
        config.smtpHost = null
        config.smtpLogin = null
        config.smtpPassword = null
        emailConfigurator.configure()
    }

    /**
     * Switches Jabber back to the default server: the stored server and credentials are cleared,
     * and the Jabber sender is configured anew.
     */
    fun restoreJabber() {
        val config = xdNotificationsConfig
        config.defaultJabber = true
        config.enableJabber = true
        config.jabberServer = null
        config.jabberLogin = null
        config.jabberPassword = null
        jabberConfigurator.configure()
    }

    private fun parameter(parameter: ConfigurationParameter): String? =
            parameter.key.asSequence().mapNotNull { ConfigurationParameter.getParameter(it) }.firstOrNull()
}

class DefaultEmailConfiguration(override val smtpHost: String?,
                                override val smtpPort: Int,
                                override val mailProtocol: XdMailSendProtocol?,
                                override val smtpAnonymous: Boolean,
                                override val smtpLogin: String?,
                                override val smtpPassword: String?,
                                override val smtpFrom: String?,
                                override val smtpEnvelopeFrom: String?,
                                override val sslKey: XdStorageEntry? = null) : EmailConfiguration

class DefaultJabberConfiguration(val jabberServer: String,
                                 val jabberPort: Int,
                                 val jabberServiceName: String?,
                                 val jabberLogin: String?,
                                 val jabberPassword: String?,
                                 val jabberLegacySSL: Boolean = false,
                                 val jabberSslKey: XdStorageEntry? = null) : JabberConfiguration
