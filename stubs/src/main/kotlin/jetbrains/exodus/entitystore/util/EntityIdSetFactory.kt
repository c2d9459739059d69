// Stand-in for the entity database's factory of entity id sets.
package jetbrains.exodus.entitystore.util

import jetbrains.exodus.entitystore.iterate.EntityIdSet

object EntityIdSetFactory {
    @JvmStatic
    fun newSet(): EntityIdSet = EntityIdSet()
}
