package jetbrains.charisma.persistent.sortOrder

import java.io.InputStream
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterator
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.PropertyValueIterator
import jetbrains.youtrack.core.persistent.order.OrderedLongIterable

/**
 * The entities of type [entityTypeId] whose local ids [input] gives, as written by
 * EntityIdsSerializer, in that order. [input] is called for a fresh stream on every iteration.
 * Iterated, it tells each entity's position as its value, so it can serve as the index of a sort.
 */
class SerializedIdsEntityIterable(private val input: () -> InputStream,
                                  private val entityTypeId: Int,
                                  txn: PersistentStoreTransaction?) : EntityIterableBase(txn) {

    override fun ids(txn: PersistentStoreTransaction): List<EntityId> = readIds()

    override fun ids0(): List<EntityId> = readIds()

    override fun iterator(): EntityIterator =
            PropertyValueIterator(readIds().mapIndexed { position, id -> id to position }, transaction)

    override val handle: Any get() = "serialized ids $entityTypeId"

    private fun readIds(): List<EntityId> =
            input().use { stream -> OrderedLongIterable(stream).map { PersistentEntityId(entityTypeId, it) } }
}
