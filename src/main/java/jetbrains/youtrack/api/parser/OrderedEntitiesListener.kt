package jetbrains.youtrack.api.parser

import jetbrains.exodus.entitystore.EntityId

/**
 * Told of each entity that sorting puts in its custom order.
 */
interface OrderedEntitiesListener {
    fun onEntityOrdered(entityId: EntityId)

    /**
     * An entity ordered among the children of another one.
     */
    fun onChildEntityOrdered(entityId: EntityId)
}
