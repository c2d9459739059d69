// Stand-in for the XMPP client: every Jabber message is reported as not sent.
package jetbrains.youtrack.api.notifications.jabber

import jetbrains.youtrack.api.notifications.JabberConfiguration
import jetbrains.youtrack.core.annotations.LocalScoped
import mu.KLogging
import org.springframework.stereotype.Service

/**
 * This build holds no XMPP client, so a message cannot be delivered: each send is reported to its
 * listener as failed.
 */
@LocalScoped
@Service("jabberService")
class YoutrackJabberServiceImpl : YoutrackJabberService {
    @Volatile
    var configuration: JabberConfiguration? = null

    override fun send(account: String, body: String, listener: JabberSendListener?) {
        val e = UnsupportedOperationException("Jabber messages cannot be sent: this server has no XMPP client")
        logger.warn { "Jabber message to $account not sent: ${e.message}" }
        listener?.failed(e)
    }

    companion object : KLogging()
}
