package jetbrains.youtrack.persistent.listeners

import jetbrains.exodus.database.TransientEntityChange

/**
 * Makes users watch the entities of a type when they are added or changed.
 */
interface AutoSubscriber {
    /** The name of the entity type whose changes the subscriber handles. */
    fun getTargetEntityType(): String

    fun onAddedEntity(change: TransientEntityChange)

    fun onUpdatedEntity(change: TransientEntityChange)
}
