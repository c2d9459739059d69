package jetbrains.youtrack.api.net

import java.net.InetAddress

/**
 * Decides which remote hosts the server may connect to.
 */
interface OutboundConnectionFilter {
    fun isConnectionAllowed(addresses: Array<InetAddress>?): Boolean

    fun isConnectionAllowed(host: String): Boolean
}
