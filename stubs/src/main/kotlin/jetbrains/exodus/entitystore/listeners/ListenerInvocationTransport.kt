// Stand-in for the entity database's transport of listener invocations between the nodes of a cluster.
package jetbrains.exodus.entitystore.listeners

import jetbrains.exodus.database.TransientEntityStore
import kotlinx.dnq.listener.AsyncXdListenersReplication

/** Carries serialized listener invocations to the other nodes, and hands received ones on. */
interface ListenerInvocationTransport {
    fun send(invocation: ByteArray)

    /**
     * Hands the invocations received from other nodes to [replication], which runs them against [store].
     */
    fun addReceiver(store: TransientEntityStore, replication: AsyncXdListenersReplication)
}
