package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.ssl.XdStorageEntry
import kotlinx.dnq.XdEntity
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.singleton.XdSingletonEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdStringProp
import java.net.URL

/**
 * The settings of the notifications the server sends: its base URL, and the mail (SMTP) and
 * Jabber servers with their accounts.
 */
class XdNotificationsConfig(entity: Entity) : XdEntity(entity) {
    companion object : XdSingletonEntityType<XdNotificationsConfig>("NotificationsConfig", LegacyStoreContainer) {
        override fun XdNotificationsConfig.initSingleton() {
            enableRestNotifications = true
            enablePersistentNotifications = true
        }
    }

    var baseUrl by xdStringProp()

    var enableSmtp by xdBooleanProp()
    /** Whether the server's own mail settings, given at start, are used instead of the stored ones. */
    var defaultSmtp by xdBooleanProp()
    var smtpHost by xdStringProp()
    var smtpPort by xdIntProp()
    var mailProtocol: XdMailSendProtocol? by xdLink0_1(XdMailSendProtocol)
    var smtpFrom by xdStringProp()
    var smtpFromPersonal by xdStringProp()
    var smtpEnvelopeFrom by xdStringProp()
    var smtpAnonymous by xdBooleanProp()
    var smtpLogin by xdStringProp()
    var smtpPassword by xdStringProp()
    var sslKey: XdStorageEntry? by xdLink0_1(XdStorageEntry, onTargetDelete = OnDeletePolicy.CLEAR)

    var enableJabber by xdBooleanProp()
    /** Whether the server's own Jabber settings, given at start, are used instead of the stored ones. */
    var defaultJabber by xdBooleanProp()
    var jabberServer by xdStringProp()
    var jabberPort by xdIntProp()
    var jabberServiceName by xdStringProp()
    var jabberLogin by xdStringProp()
    var jabberPassword by xdStringProp()
    var jabberLegacySSL by xdBooleanProp()
    var jabberSslKey: XdStorageEntry? by xdLink0_1(XdStorageEntry, onTargetDelete = OnDeletePolicy.CLEAR)

    var enableRestNotifications by xdBooleanProp()
    var enablePersistentNotifications by xdBooleanProp()

    /** The host of the base URL; empty while the base URL is not set or is no URL. */
    val baseUrlHost: String
        get() = baseUrl?.let { runCatching { URL(it).host }.getOrNull() } ?: ""
}
