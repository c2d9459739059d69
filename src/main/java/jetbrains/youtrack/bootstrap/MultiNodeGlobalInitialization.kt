/*
 * In onAfterInit, within the multinode block, installs asynchronous listener replication on the
 * shared TransientChangesMultiplexer. The replication serializes listeners by class and sends them
 * over the optionally injected ListenerInvocationTransport.
 */
package jetbrains.youtrack.bootstrap

import jetbrains.charisma.persistent.multinode.multinode
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.exodus.entitystore.listeners.ListenerInvocationTransport
import jetbrains.springframework.configuration.runtime.ServiceLocatorListener
import kotlinx.dnq.listener.AsyncXdListenersReplication
import kotlinx.dnq.listener.ClassBasedXdListenersSerialization
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class MultiNodeGlobalInitialization(
        private val transientChangesMultiplexer: TransientChangesMultiplexer
) : ServiceLocatorListener {

    @Autowired(required = false)
    private var invocationTransport: ListenerInvocationTransport? = null

    override fun onAfterInit() {
        multinode {
            // The transport is optional for injection but required here: if the block runs without
            // one, !! throws NullPointerException.
            transientChangesMultiplexer.asyncListenersReplication = AsyncXdListenersReplication(transientChangesMultiplexer, ClassBasedXdListenersSerialization(), invocationTransport!!)
        }
    }

}
