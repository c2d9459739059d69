/*
 * Counts the entities reported as ordered and ignores child entities. Only onEntityOrdered changes
 * the count from outside, and reset() sets it back to zero.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.parser.OrderedEntitiesListener

class CountingOrderedEntityListener : OrderedEntitiesListener {

    var count : Int = 0
        private set

    override fun onEntityOrdered(entityId : EntityId) {

        count++
    }

    // Child entities are not counted
    override fun onChildEntityOrdered(entityId : EntityId) {}

    fun reset() {

        count = 0
    }
}
