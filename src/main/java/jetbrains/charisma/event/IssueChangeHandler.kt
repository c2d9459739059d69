/*
 * Maps each entity change of an issue to an in-memory event of the matching kind and adds it to
 * the transaction's event data, with both target and event types set to the issue type.
 */
package jetbrains.charisma.event

import jetbrains.exodus.database.EntityChangeType
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.springframework.stereotype.Component

/**
 * Records each change of an issue as an event of that issue.
 */
@Component
class IssueChangeHandler : ChangeHandler {
    override val targetEntityType: String get() = XdIssue.entityType

    override val eventEntityType: String get() = XdIssue.entityType

    override fun isTarget() = true

    override fun handle(change: TransientEntityChange, data: InMemoryTransactionEventsData, marker: EventMarker?) {
        // The when has no else branch, so it must cover every change type and would stop compiling
        // if one were added.
        val type = when (change.changeType) {
            EntityChangeType.ADD -> InMemoryEventType.ADD
            EntityChangeType.UPDATE -> InMemoryEventType.MODIFY
            EntityChangeType.REMOVE -> InMemoryEventType.REMOVE
        }
        // The same entity fills both entity arguments, and the marker is not used.
        data.addCreatedEvent(type, change.transientEntity, change.transientEntity, null)
    }
}
