// Stand-in for the entity database's transport of listener invocations between the nodes of a cluster.
package jetbrains.exodus.entitystore.listeners

/** Carries serialized listener invocations to the other nodes, and hands received ones on. */
interface ListenerInvocationTransport {
    fun send(invocation: ByteArray)
    fun addReceiver(receiver: (ByteArray) -> Unit)
}
