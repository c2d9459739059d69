/*
 * On application start, within the secondary block, registers this node's transient entity store
 * together with the injected async listener replication as a receiver on the invocation transport.
 */
package jetbrains.youtrack.bootstrap

import jetbrains.charisma.persistent.multinode.secondary
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.entitystore.listeners.ListenerInvocationTransport
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.annotations.LocalScoped
import kotlinx.dnq.listener.AsyncXdListenersReplication
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
@LocalScoped
class MultiNodeInitialization(
        private val transientEntityStore: TransientEntityStore
) : AppLifecycleListener {

    @Autowired(required = false)
    private var invocationTransport: ListenerInvocationTransport? = null

    @Autowired(required = false)
    private var asyncXdListenersReplication: AsyncXdListenersReplication? = null

    override fun start() {
        secondary {
            // Both beans are optional for injection, yet if either is missing when the block runs,
            // !! throws NullPointerException.
            invocationTransport!!.addReceiver(transientEntityStore, asyncXdListenersReplication!!)
        }
    }
}
