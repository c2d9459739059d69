/*
 * Property iterable for one entity type that, on warmUp, builds its cached instance in the
 * transaction and registers it there as a sticky object under its handle.
 */
package jetbrains.charisma.main

import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.Updatable
import jetbrains.exodus.entitystore.iterate.PropertiesIterable

internal class WarmupablePropertiesIterable(
    val txn: PersistentStoreTransaction,
    entityTypeId: Int,
    propId: Int
) : PropertiesIterable(txn, entityTypeId, propId) {

    fun warmUp() {
        val handle = handle
        val iterable = createCachedInstance(txn)
        txn.registerStickyObject(handle, iterable as Updatable)
    }
}
