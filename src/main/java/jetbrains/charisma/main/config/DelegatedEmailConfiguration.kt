/*
 * Adapts the stored notification settings to the EmailConfiguration interface by forwarding each
 * SMTP property to the wrapped entity. Nothing is cached, so every read reflects the entity's
 * current values.
 */
package jetbrains.charisma.main.config

import jetbrains.youtrack.api.notifications.EmailConfiguration
import jetbrains.youtrack.core.persistent.XdMailSendProtocol
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.ssl.XdStorageEntry

class DelegatedEmailConfiguration(private val xdNotificationsConfig: XdNotificationsConfig) : EmailConfiguration {

    /**
     * Returned as stored; validateSmtpConfig treats 0 or below as missing.
     */
    override val smtpPort: Int
        get() = xdNotificationsConfig.smtpPort

    override val smtpHost: String?
        get() = xdNotificationsConfig.smtpHost

    override val smtpEnvelopeFrom: String?
        get() = xdNotificationsConfig.smtpEnvelopeFrom

    override val smtpAnonymous: Boolean
        get() = xdNotificationsConfig.smtpAnonymous

    override val smtpFrom: String?
        get() = xdNotificationsConfig.smtpFrom

    /**
     * This property has no override, so it is not part of EmailConfiguration and can only be
     * reached through this class type.
     */
    val smtpFromPersonal: String?
        get() = xdNotificationsConfig.smtpFromPersonal

    override val smtpLogin: String?
        get() = xdNotificationsConfig.smtpLogin

    override val smtpPassword: String?
        get() = xdNotificationsConfig.smtpPassword

    override val mailProtocol: XdMailSendProtocol?
        get() = xdNotificationsConfig.mailProtocol

    override val sslKey: XdStorageEntry?
        get() = xdNotificationsConfig.sslKey
}
