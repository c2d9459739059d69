/*
 * Applies the persisted notification settings to the Spring mail sender and the template message
 * used for outgoing mail. On startup, `configure()` first reconciles the stored SMTP settings with
 * hosted or standalone mode, unless the database is read-only. It then copies host, port,
 * credentials, protocol, sender address and JavaMail properties onto the sender. The `config`
 * property decides whether the built-in default SMTP configuration or the stored one is used. Both
 * the reconciling step and the applying step read the shared `xdNotificationsConfig` object.
 */
package jetbrains.charisma.main.config

import java.util.Properties

import jetbrains.charisma.persistent.isReadonly
import jetbrains.charisma.persistent.notificationSettingsRestorers
import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.youtrack.api.notifications.EmailConfiguration
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.isYoutrackHosted
import jetbrains.youtrack.core.persistent.XdMailSendProtocol
import jetbrains.youtrack.core.ssl.createSSLContext

import mu.KLogging

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.mail.SimpleMailMessage
import org.springframework.mail.javamail.JavaMailSenderImpl
import org.springframework.stereotype.Service

import webr.framework.url.HostToBaseUrlConfiguration

@Service
@LocalScoped
class EmailConfigurator(
    @Qualifier("mailSender") private val mail: JavaMailSenderImpl,
    @Qualifier("templateMessage") private val templateMessage: SimpleMailMessage,
    @Qualifier("hostToBaseUrlConfiguration") private val hostToBaseUrl: HostToBaseUrlConfiguration
) : YoutrackConfigurator {

    companion object : KLogging()

    /**
     * Wraps the stored notification settings and serves as the `EmailConfiguration` whenever no
     * default one applies.
     */
    private val delegatedConfig = DelegatedEmailConfiguration(xdNotificationsConfig)

    val config: EmailConfiguration get() {
        val xdConfig = xdNotificationsConfig
        /**
         * With default SMTP enabled, the restorer's default configuration wins; if it returns
         * null, the stored settings are used instead.
         */
        if (xdConfig.defaultSmtp) {
            val defaultEmailConfiguration = notificationSettingsRestorers.defaultEmailConfiguration
            return defaultEmailConfiguration ?: delegatedConfig
        }
        return delegatedConfig
    }

    override fun configure() {
        // Reconciling must come before applying, so that the sender sees the corrected
        // `defaultSmtp` and `enableSmtp` flags.
        if (!isReadonly()) {
            if (isYoutrackHosted()) {
                fixHostedConfig()
            } else {
                fixStandaloneConfig()
            }
        }
        configure(mail, templateMessage, hostToBaseUrl)
    }

    /**
     * Passing a null `hostToBaseUrl` skips the base URL update and only reconfigures the sender
     * and template.
     */
    fun configure(mail: JavaMailSenderImpl, templateMessage: SimpleMailMessage, hostToBaseUrl: HostToBaseUrlConfiguration? = null) {
        val xdConfig = xdNotificationsConfig
        val config = config
        hostToBaseUrl?.setDefaultBaseUrl(xdConfig.baseUrl)
        if (xdConfig.enableSmtp) {
            mail.host = config.smtpHost
            val port = config.smtpPort
            // A zero or negative port leaves the sender's current port as it is.
            if (port > 0) {
                mail.port = port
            }
            // For anonymous SMTP no credentials are set, and any credentials set earlier stay on
            // the sender.
            if (!config.smtpAnonymous) {
                mail.username = config.smtpLogin
                mail.password = config.smtpPassword
            }
            val mailSendProtocol = config.mailProtocol
            val protocolId = (mailSendProtocol ?: XdMailSendProtocol.SMTP).javamailId
            mail.protocol = protocolId
            templateMessage.from = config.smtpFrom
            val props = Properties()
            val sslSocketFactory = config.sslKey.createSSLContext().socketFactory
            // Keys are built from the protocol id. For example, an id of `smtp` yields
            // `mail.smtp.connectiontimeout`, with both timeouts at 30000 ms.
            props["mail.$protocolId.connectiontimeout"] = 30000
            props["mail.$protocolId.timeout"] = 30000
            props["mail.$protocolId.ssl.socketFactory"] = sslSocketFactory
            props["mail.$protocolId.auth"] = (!config.smtpAnonymous).toString()
            val smtpEnvelopeFrom = config.smtpEnvelopeFrom
            // The envelope sender is only applied when the default SMTP configuration is active.
            if (smtpEnvelopeFrom != null && xdConfig.defaultSmtp) {
                props["mail.$protocolId.from"] = smtpEnvelopeFrom
            }
            if (mailSendProtocol == XdMailSendProtocol.SMTP_TLS) {
                // This key always uses the `smtp` prefix, whatever the protocol id is.
                props["mail.smtp.starttls.enable"] = true
            }
            // Lenient MIME address parsing, so that loosely formatted addresses are accepted.
            props["mail.mime.address.strict"] = false
            // This runs last, so any configured `mail.` parameter overrides the values set above
            // under the same key.
            populateMailConfigurationParameters(props)
            mail.javaMailProperties = props
        } else {
            // With SMTP disabled, the host is cleared and the port is set to 0 instead of being
            // left at stale values.
            mail.host = ""
            mail.port = 0
        }
    }

    private fun populateMailConfigurationParameters(properties: Properties) {
        val destination = arrayListOf<String>()
        // Only parameters whose key starts with `mail.` are passed through as JavaMail properties.
        ConfigurationParameter.parameterKeySet.filterTo(destination) { key -> key.startsWith("mail.") }
        destination.forEach { key -> properties[key] = ConfigurationParameter.getParameter(key) }
    }

    /**
     * If the stored SMTP host and port equal the configured hosted ones, switches to the default SMTP settings
     * and clears the stored host and credentials.
     */
    private fun fixHostedConfig() {
        val config = xdNotificationsConfig
        // Both host and port must match. An absent port parameter yields null, which never equals
        // the stored port, so nothing changes.
        if (config.smtpHost == ConfigurationParameter.getParameter(ConfigurationParameter.SMTP_HOST.key[0])
                && config.smtpPort == ConfigurationParameter.getParameter(ConfigurationParameter.SMTP_PORT.key[0])?.toInt()) {
            config.defaultSmtp = true
            config.smtpHost = null
            config.smtpLogin = null
            config.smtpPassword = null
        }
    }

    /**
     * Resets the default (hosted) SMTP settings stored in the db of a standalone instance.
     *
     * NB: this method should be called ONLY from standalone code flow!
     */
    private fun fixStandaloneConfig() {
        val config = xdNotificationsConfig
        if (config.defaultSmtp) { // default settings exist only in hosted mode - disable SMTP and clear them
            config.defaultSmtp = false
            config.enableSmtp = false
            config.smtpHost = null
            config.smtpLogin = null
            config.smtpPassword = null
        }
    }
}
