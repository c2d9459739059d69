/*
 * Turns each store flush into audit log lines. flushed skips everything while EventListener is
 * suspended, queues one line per changed item, and then drains the queue at once. forceChangesSave
 * can also drain the queue on its own, and the concurrent queue lets both callers poll it without
 * losing or repeating a line.
 */
package jetbrains.jetpass.dao.dnq.api.event

import java.util.concurrent.ConcurrentLinkedQueue
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.jetpass.dao.dnq.LogMarkers
import jetbrains.jetpass.userManagement.persistence.dnq.XdUUIDObject
import kotlinx.dnq.XdModel
import mu.KLogging
import org.springframework.stereotype.Component

/**
 * Notes each flushed change of an item and writes the notes to the audit log.
 */
@Component("eventListener")
class JetPassEventListener : EventListener() {
    private val changes = ConcurrentLinkedQueue<String>()

    override fun flushed(session: TransientStoreSession, changedEntities: Set<TransientEntityChange>) {
        if (isSuspended) return
        changedEntities.forEach { change ->
            val entity = change.transientEntity
            val entityClass = XdModel[entity.type]?.entityClass
            // Items the model has no class for, or whose class is not an XdUUIDObject, are left
            // out of the audit.
            if (entityClass != null && XdUUIDObject::class.java.isAssignableFrom(entityClass)) {
                changes.add("${change.changeType} ${entity.type} ${entity.id}")
            }
        }
        forceChangesSave()
    }

    /**
     * Writes the changes noted so far.
     */
    fun forceChangesSave() {
        generateSequence { changes.poll() }.forEach { logger.info(LogMarkers.AUDIT, it) }
    }

    companion object : KLogging()
}
