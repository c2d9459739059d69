package jetbrains.youtrack.api.notifications

import jetbrains.youtrack.core.persistent.XdMailSendProtocol
import jetbrains.youtrack.core.ssl.XdStorageEntry

/**
 * The SMTP settings mail is sent with.
 */
interface EmailConfiguration {
    val smtpHost: String?
    val smtpPort: Int
    val mailProtocol: XdMailSendProtocol?
    val smtpAnonymous: Boolean
    val smtpLogin: String?
    val smtpPassword: String?
    val smtpFrom: String?
    val smtpEnvelopeFrom: String?

    /**
     * The client key the connection presents, if any.
     */
    val sslKey: XdStorageEntry?
}
