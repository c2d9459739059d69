/*
 * Records which entity ids were reported as ordered, and separately which as child-ordered, in two
 * sets that callers can query afterwards with isOrdered and isChildOrdered.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.parser.OrderedEntitiesListener

open class CollectingOrderedEntitiesListener : OrderedEntitiesListener {

    private val orderedEntityIds = HashSet<EntityId>()
    private val orderedChildEntityIds = HashSet<EntityId>()

    override fun onEntityOrdered(entityId: EntityId) {
        orderedEntityIds.add(entityId)
    }

    fun isOrdered(entityId: EntityId) = orderedEntityIds.contains(entityId)

    override fun onChildEntityOrdered(entityId: EntityId) {
        orderedChildEntityIds.add(entityId)
    }

    fun isChildOrdered(entityId: EntityId) = orderedChildEntityIds.contains(entityId)
}
