package jetbrains.charisma.main

import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntitiesOfTypeIterable

/**
 * All entities of a type, whose cached instance can be built ahead of the first query.
 */
internal class WarmupableEntitiesOfTypeIterable(val txn: PersistentStoreTransaction, entityTypeId: Int) {
    private val iterable = EntitiesOfTypeIterable(txn, entityTypeId)

    /** Builds the cached instance now and keeps it registered with the transaction. */
    fun warmUp() {
        txn.registerStickyObject(iterable.handle, iterable.createCachedInstance(txn))
    }
}
