/*
 * Routes outbound-connection checks through an OutboundConnectionFilter bean, injected only if one
 * exists. Without that bean, every check passes. The Jersey request filter then does nothing, and
 * both isConnectionAllowed overloads return true.
 */
package jetbrains.youtrack.service

import java.net.InetAddress

import javax.ws.rs.client.ClientRequestFilter

import jetbrains.youtrack.api.net.OutboundConnectionFilter

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class OutboundConnectionManager {
    /**
     * Stays null when no OutboundConnectionFilter bean is defined.
     */
    @Autowired(required = false)
    var connectionFilter: OutboundConnectionFilter? = null

    fun buildJerseyClientFilter(): ClientRequestFilter {
        return ClientRequestFilter { context ->
            connectionFilter?.let {
                val host = context.uri.host
                // The host is read from the request URI on each call. Throwing from a client
                // request filter stops the request before it is sent.
                if (!it.isConnectionAllowed(host)) {
                    throw ConnectionToRemoteHostNotAllowedException("Access to ${context.uri.host} is not allowed")
                }
            }
        }
    }

    fun isConnectionAllowed(addresses: Array<InetAddress>?) = connectionFilter?.isConnectionAllowed(addresses) ?: true
    fun isConnectionAllowed(address: String) = connectionFilter?.isConnectionAllowed(address) ?: true
}
