/*
 * Forwards the Jabber connection settings of the stored notification config, reading them fresh on
 * each access. None of its properties carry override, so JabberConfiguration declares none of
 * them, and callers need this class type to reach them.
 */
package jetbrains.charisma.main.config

import jetbrains.youtrack.api.notifications.JabberConfiguration
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.ssl.XdStorageEntry

class DelegatedJabberConfiguration(private val xdNotificationsConfig: XdNotificationsConfig) : JabberConfiguration {
    val jabberServiceName: String?
        get() = xdNotificationsConfig.jabberServiceName

    val jabberServer: String?
        get() = xdNotificationsConfig.jabberServer

    /**
     * When its checks apply, validateJabberConfig rejects values of 0 or below.
     */
    val jabberPort: Int
        get() = xdNotificationsConfig.jabberPort

    val jabberLogin: String?
        get() = xdNotificationsConfig.jabberLogin

    val jabberPassword: String?
        get() = xdNotificationsConfig.jabberPassword

    val jabberLegacySSL: Boolean
        get() = xdNotificationsConfig.jabberLegacySSL

    val jabberSslKey: XdStorageEntry?
        get() = xdNotificationsConfig.jabberSslKey
}
