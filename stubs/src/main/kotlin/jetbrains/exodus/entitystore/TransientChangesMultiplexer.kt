// Stand-in for the object layer's changes multiplexer: hands each flush's changes to the listeners of the changed entity types, async ones after the flush on a job processor.
package jetbrains.exodus.entitystore

import jetbrains.exodus.core.execution.Job
import jetbrains.exodus.core.execution.JobProcessor
import jetbrains.exodus.core.execution.ThreadJobProcessor
import jetbrains.exodus.database.EntityChangeType
import jetbrains.exodus.database.IEntityListener
import jetbrains.exodus.database.ITransientChangesMultiplexer
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.database.TransientStoreSession
import kotlinx.dnq.listener.AsyncXdListenersReplication
import mu.KLogging
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

open class TransientChangesMultiplexer @JvmOverloads constructor(val asyncJobProcessor: JobProcessor = defaultJobProcessor) :
        ITransientChangesMultiplexer {

    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<IEntityListener>>()

    var asyncListenersReplication: AsyncXdListenersReplication? = null

    init {
        lastCreated = this
    }

    override fun addListener(entityType: String, listener: IEntityListener) {
        listeners.computeIfAbsent(entityType) { CopyOnWriteArrayList() }.addIfAbsent(listener)
    }

    override fun removeListener(entityType: String, listener: IEntityListener) {
        listeners[entityType]?.remove(listener)
    }

    /** The listeners of the entity's type and of its super types. */
    private fun listenersOf(session: TransientStoreSession, change: TransientEntityChange): List<IEntityListener> {
        val type = change.transientEntity.type
        val types = session.store.modelMetaData?.getEntityMetaData(type)?.thisAndSuperTypes ?: listOf(type)
        return types.flatMap { listeners[it] ?: emptyList<IEntityListener>() }
    }

    private fun dispatch(session: TransientStoreSession, changes: Set<TransientEntityChange>,
                         added: IEntityListener.(TransientEntityChange) -> Unit,
                         updated: IEntityListener.(TransientEntityChange) -> Unit,
                         removed: IEntityListener.(TransientEntityChange) -> Unit,
                         isolated: Boolean = false) {
        changes.forEach { change ->
            listenersOf(session, change).forEach { l ->
                try {
                    when (change.changeType) {
                        EntityChangeType.ADD -> l.added(change)
                        EntityChangeType.UPDATE -> l.updated(change)
                        EntityChangeType.REMOVE -> l.removed(change)
                    }
                } catch (e: RuntimeException) {
                    if (!isolated) throw e
                    logger.error(e) { "Listener $l failed on $change" }
                }
            }
        }
    }

    override fun beforeFlushBeforeConstraints(session: TransientStoreSession, changedEntities: Set<TransientEntityChange>) =
            dispatch(session, changedEntities, { addedSyncBeforeConstraints(it) }, { updatedSyncBeforeConstraints(it) }, { removedSyncBeforeConstraints(it) })

    override fun beforeFlushAfterConstraints(session: TransientStoreSession, changedEntities: Set<TransientEntityChange>) =
            dispatch(session, changedEntities, { addedSyncAfterConstraints(it) }, { updatedSyncAfterConstraints(it) }, { removedSyncAfterConstraints(it) })

    override fun flushed(session: TransientStoreSession, changedEntities: Set<TransientEntityChange>) {
        dispatch(session, changedEntities, { addedSync(it) }, { updatedSync(it) }, { removedSync(it) })
        if (changedEntities.any { listenersOf(session, it).isNotEmpty() }) {
            val store = session.store
            val changes = changedEntities.toSet()
            asyncJobProcessor.queue(object : Job() {
                override fun execute() {
                    store.transactional { s ->
                        dispatch(s, changes, { addedAsync(it) }, { updatedAsync(it) }, { removedAsync(it) }, true)
                    }
                }

                override fun toString() = "Async listeners of ${changes.size} changes"
            })
        }
    }

    companion object : KLogging() {
        private val defaultJobProcessor: JobProcessor by lazy { ThreadJobProcessor("TransientChangesMultiplexer").apply { start() } }

        @Volatile
        internal var lastCreated: TransientChangesMultiplexer? = null

        /** The job processor of the async listeners of the multiplexer made last. */
        val currentJobProcessor: JobProcessor get() = lastCreated?.asyncJobProcessor ?: defaultJobProcessor
    }
}
