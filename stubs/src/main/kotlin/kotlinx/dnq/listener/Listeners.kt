// Stand-in for the object layer's entity listeners: added, updated and removed callbacks before and after flush, and async ones after it.
package kotlinx.dnq.listener

import jetbrains.exodus.database.IEntityListener
import jetbrains.exodus.database.ITransientChangesMultiplexer
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.listeners.ListenerInvocationTransport
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd

interface XdEntityListener<in XD : XdEntity> {
    fun addedSyncBeforeConstraints(added: XD) {}
    fun addedSyncAfterConstraints(added: XD) {}
    fun addedSync(added: XD) {}
    fun addedAsync(added: XD) {}
    fun updatedSyncBeforeConstraints(old: XD, current: XD) {}
    fun updatedSyncAfterConstraints(old: XD, current: XD) {}
    fun updatedSync(old: XD, current: XD) {}
    fun updatedAsync(old: XD, current: XD) {}
    fun removedSyncBeforeConstraints(removed: XD) {}
    fun removedSyncAfterConstraints(removed: XD) {}
    fun removedSync(removed: XD) {}
    fun removedAsync(removed: XD) {}
}

/** Hands the changes of entities (of one entity, if [entityId] is set) to an entity listener. */
private class XdListenerAdapter<XD : XdEntity>(val listener: XdEntityListener<XD>, val entityId: EntityId?) : IEntityListener {
    private fun accepts(change: TransientEntityChange) = entityId == null || change.transientEntity.id == entityId
    private fun current(change: TransientEntityChange): XD = change.transientEntity.toXd()
    private fun old(change: TransientEntityChange): XD = change.snapshotEntity.toXd()

    override fun addedSyncBeforeConstraints(change: TransientEntityChange) { if (accepts(change)) listener.addedSyncBeforeConstraints(current(change)) }
    override fun addedSyncAfterConstraints(change: TransientEntityChange) { if (accepts(change)) listener.addedSyncAfterConstraints(current(change)) }
    override fun addedSync(change: TransientEntityChange) { if (accepts(change)) listener.addedSync(current(change)) }
    override fun addedAsync(change: TransientEntityChange) { if (accepts(change)) listener.addedAsync(current(change)) }
    override fun updatedSyncBeforeConstraints(change: TransientEntityChange) { if (accepts(change)) listener.updatedSyncBeforeConstraints(old(change), current(change)) }
    override fun updatedSyncAfterConstraints(change: TransientEntityChange) { if (accepts(change)) listener.updatedSyncAfterConstraints(old(change), current(change)) }
    override fun updatedSync(change: TransientEntityChange) { if (accepts(change)) listener.updatedSync(old(change), current(change)) }
    override fun updatedAsync(change: TransientEntityChange) { if (accepts(change)) listener.updatedAsync(old(change), current(change)) }
    override fun removedSyncBeforeConstraints(change: TransientEntityChange) { if (accepts(change)) listener.removedSyncBeforeConstraints(old(change)) }
    override fun removedSyncAfterConstraints(change: TransientEntityChange) { if (accepts(change)) listener.removedSyncAfterConstraints(old(change)) }
    override fun removedSync(change: TransientEntityChange) { if (accepts(change)) listener.removedSync(old(change)) }
    override fun removedAsync(change: TransientEntityChange) { if (accepts(change)) listener.removedAsync(old(change)) }

    override fun equals(other: Any?) = other is XdListenerAdapter<*> && other.listener == listener && other.entityId == entityId
    override fun hashCode() = listener.hashCode() * 31 + (entityId?.hashCode() ?: 0)
    override fun toString() = "listener $listener"
}

fun <XD : XdEntity> ITransientChangesMultiplexer.addListener(entityType: XdEntityType<XD>, listener: XdEntityListener<XD>) =
        addListener(entityType.entityType, XdListenerAdapter(listener, null))

fun <XD : XdEntity> ITransientChangesMultiplexer.removeListener(entityType: XdEntityType<XD>, listener: XdEntityListener<XD>) =
        removeListener(entityType.entityType, XdListenerAdapter(listener, null))

/** Listens to the changes of one entity. */
fun <XD : XdEntity> ITransientChangesMultiplexer.addListener(entity: XD, listener: XdEntityListener<XD>) =
        addListener(entity.entity.type, XdListenerAdapter(listener, entity.entityId))

fun <XD : XdEntity> ITransientChangesMultiplexer.removeListener(entity: XD, listener: XdEntityListener<XD>) =
        removeListener(entity.entity.type, XdListenerAdapter(listener, entity.entityId))

@JvmName("addListenerPrefix")
fun <XD : XdEntity> addListener(multiplexer: ITransientChangesMultiplexer, entityType: XdEntityType<XD>, listener: XdEntityListener<XD>) =
        multiplexer.addListener(entityType, listener)

@JvmName("removeListenerPrefix")
fun <XD : XdEntity> removeListener(multiplexer: ITransientChangesMultiplexer, entityType: XdEntityType<XD>, listener: XdEntityListener<XD>) =
        multiplexer.removeListener(entityType, listener)

fun <XD : XdEntity> XdEntityType<XD>.addListener(store: TransientEntityStore, listener: XdEntityListener<XD>) {
    store.changesMultiplexer?.addListener(this, listener)
}

fun <XD : XdEntity> XdEntityType<XD>.removeListener(store: TransientEntityStore, listener: XdEntityListener<XD>) {
    store.changesMultiplexer?.removeListener(this, listener)
}

/** Writes and reads the async listener invocations sent to other nodes: a listener is named by its class. */
class ClassBasedXdListenersSerialization {
    fun serialize(listener: XdEntityListener<*>, entityType: String, entityId: EntityId): ByteArray =
            "${listener.javaClass.name}\n$entityType\n$entityId".toByteArray(Charsets.UTF_8)

    fun deserialize(bytes: ByteArray): Triple<String, String, String> =
            String(bytes, Charsets.UTF_8).split('\n', limit = 3).let { Triple(it[0], it[1], it.getOrElse(2) { "" }) }
}

/** Sends the async listener invocations of this node to the other nodes of a cluster. */
class AsyncXdListenersReplication(
        val multiplexer: ITransientChangesMultiplexer,
        val serialization: ClassBasedXdListenersSerialization,
        val transport: ListenerInvocationTransport
)
