/*
 * Gathers each transaction's entity changes into in-memory event data and passes that data to the
 * optional event producer after the flush. Before constraints are checked, it creates a per-thread
 * InMemoryTransactionEventsData. It then dispatches issue changes, followed by all other changes,
 * to the ChangeHandler registered for each entity type, passing along the thread's current
 * EventMarker. After the flush the collected data goes to the producer unless the current marker
 * is systemApplyEventMarker. If constraints fail or a handler throws, the thread-local state is
 * dropped. All per-transaction state lives in ThreadLocals, and the listener adds itself to the
 * store when it is notified of an application state change.
 */
package jetbrains.charisma.event

import com.jetbrains.teamsys.dnq.database.TransientChangesTrackerImpl
import javax.annotation.PostConstruct
import jetbrains.charisma.context.ContextProvider
import jetbrains.charisma.context.StatefulContext
import jetbrains.charisma.main.SingleElementApplicationStateListener
import jetbrains.charisma.persistent.systemApplyEventMarker
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.gaprest.transientEntityStore
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.core.Ordered
import org.springframework.stereotype.Service

/**
 * Thread-unsafe listener to ensure one transactional changed session is current for thread across time of listener's calls.
 */

@Service("eventIssueListener")
class EventIssueListener : SingleElementApplicationStateListener(ApplicationState.APP_LIFECYCLE_START), IEventIssueListener, Ordered {
    /**
     * Holds IGNORE_FLAG between addIgnoreThread and removeIgnoreThread; the check is by identity,
     * so only that exact object disables events.
     */
    private val ignoreThreads = ThreadLocal<Any>()
    /**
     * Marker set through addCurrentEventMarker; it is passed to every handler and checked after
     * the flush so that system-apply changes are not produced.
     */
    private val threadCurrentEventMarker = ThreadLocal<EventMarker>()
    /**
     * Session whose changes this thread is already processing, so repeated constraint-phase calls
     * for it return early.
     */
    private val threadCurrentSession = ThreadLocal<TransientStoreSession>()
    /**
     * Event data built in beforeFlushBeforeConstraints, then consumed and cleared in flushed.
     */
    private val threadCurrentData = ThreadLocal<InMemoryTransactionEventsData>()

    @Autowired
    private lateinit var eventProducerManager: EventProducerManager

    @Autowired
    lateinit var changeHandlers: List<ChangeHandler>

    /**
     * Pairs of target and event entity types for handlers whose isTarget() is true, computed once
     * on first access.
     */
    val targetToEventEntityTypes by lazy { changeHandlers.filter { it.isTarget() }.map { Pair(it.targetEntityType, it.eventEntityType) } }

    /**
     * Maps each target entity type to its handler; if two handlers share a type, toMap keeps the
     * later one in list order.
     */
    private val handlers by lazy { changeHandlers.map { it.targetEntityType to it }.toMap() }

    @Autowired
    private lateinit var eventMarkers: List<EventMarker>

    @PostConstruct
    fun assertEventMarkers() {
        val ids = LinkedHashSet<Byte>()
        eventMarkers.forEach {
            if (!ids.add(it.id)) {
                throw IllegalArgumentException("Event origins have not unique identifiers, repeating value ${it.id}")
            }
        }
    }

    override fun getOrder(): Int {
        return Ordered.LOWEST_PRECEDENCE
    }

    private fun isEventDisabled(): Boolean = isIgnoreThread

    private val isIgnoreThread: Boolean get() = ignoreThreads.get() === IGNORE_FLAG

    override fun flushed(session: TransientStoreSession, changedEntities: Set<TransientEntityChange>) {
        // Clears the session guard first, so it cannot carry over into the next transaction on
        // this thread.
        threadCurrentSession.remove()
        try {
            // Nothing is produced when no EventProducer bean exists or no data was collected, as
            // when events were disabled for the thread.
            eventProducerManager.producer?.let { producer ->
                threadCurrentData.get()?.let {
                    if (getCurrentMarkerAdded() !== systemApplyEventMarker) {
                        producer.produce(it, ContextProvider.getContext() as? StatefulContext)
                    }
                }
            }
        } finally {
            // Runs in finally, so the data is cleared even if produce throws.
            threadCurrentData.remove()
        }
    }

    override fun beforeFlushBeforeConstraints(session: TransientStoreSession, changedEntities: Set<TransientEntityChange>) {
        if (isEventDisabled()) {
            return
        }
        // processing procedure is started in constraints phase, so can start in few sessions being opened at same thread
        // we should ensure that only one session is beeing remembered as current
        if (threadCurrentSession.get() === session) {
            return
        }
        try {
            threadCurrentSession.set(session)

            // Reads changes from the thread's current DnqUtils session rather than from the
            // session argument; the !! throws if no session is current.
            val changesTracker = DnqUtils.getCurrentTransientSession()!!.transientChangesTracker as TransientChangesTrackerImpl
            val data = InMemoryTransactionEventsData(loggedInUserOrNull, changesTracker, getCurrentTime())
            threadCurrentData.set(data)

            val marker = threadCurrentEventMarker.get()

            val issueEntityType = XdIssue.entityType

            // Issue changes are handled before all other changes, and each group keeps its tracker
            // order.
            val (issueChanges, nonIssueChanges) = changesTracker.changesDescription.partition { it.transientEntity.type == issueEntityType }

            issueChanges.forEach {
                // Changes to entity types with no registered handler are skipped.
                val handler = handlers[it.transientEntity.type] ?: return@forEach
                handler.handle(it, data, marker)
            }

            nonIssueChanges.forEach {
                val handler = handlers[it.transientEntity.type] ?: return@forEach
                handler.handle(it, data, marker)
            }
        } catch (e: RuntimeException) {
            // Resets the guard and data so that a later flush on this thread is not skipped by the
            // session check, then rethrows.
            threadCurrentSession.remove()
            threadCurrentData.remove()
            throw e
        }
    }

    override fun afterConstraintsFail(session: TransientStoreSession, exceptions: MutableSet<DataIntegrityViolationException>) {
        // Drops the per-thread session and data when constraints fail, so the next flush rebuilds
        // them from scratch.
        threadCurrentSession.remove()
        threadCurrentData.remove()
    }

    override fun addIgnoreThread() {
        ignoreThreads.set(IGNORE_FLAG)
    }

    override fun removeIgnoreThread() {
        ignoreThreads.remove()
    }

    fun getHandler(entity: Entity): ChangeHandler? {
        return getHandler(entity.type)
    }

    fun getHandler(entityType: String): ChangeHandler? {
        return handlers[entityType]
    }

    override fun addCurrentEventMarker(marker: EventMarker) {
        threadCurrentEventMarker.set(marker)
    }

    override fun removeCurrentEventMarker() {
        threadCurrentEventMarker.remove()
    }

    override fun getCurrentMarkerAdded(): EventMarker? {
        return threadCurrentEventMarker.get()
    }

    override fun getCurrentTime(): Long {
        return System.currentTimeMillis()
    }

    override fun changed() {
        // Called on an application state change; registers this listener with the transient entity
        // store.
        transientEntityStore.addListener(this)
    }

    companion object {
        /**
         * Private sentinel; only its identity, compared in isIgnoreThread, matters.
         */
        private val IGNORE_FLAG = Any()
    }
}
