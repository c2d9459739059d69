/*
 * Wraps two lambdas as a JabberSendListener. They run directly on the calling thread, with no
 * container switch or transaction.
 */
package jetbrains.youtrack.api.notifications.jabber

import org.springframework.stereotype.Component

@Component("jabberSendListenerFactory")
class JabberSendListenerFactory {
    fun newListener(onSent: (List<String>) -> Unit, onFailure: (Throwable) -> Unit): JabberSendListener = object : JabberSendListener {
        override fun sent(messageIds: List<String>) = onSent(messageIds)

        override fun failed(e: Throwable) = onFailure(e)
    }
}
