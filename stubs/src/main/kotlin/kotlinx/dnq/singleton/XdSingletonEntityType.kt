// Stand-in for the object layer's singleton entity types: one entity of the type, made on first use.
package kotlinx.dnq.singleton

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.store.container.StaticStoreContainer
import kotlinx.dnq.store.container.StoreContainer

abstract class XdSingletonEntityType<T : XdEntity>(entityType: String? = null, storeContainer: StoreContainer = StaticStoreContainer) :
        XdNaturalEntityType<T>(entityType, storeContainer) {

    /** Sets up the entity when it is made. */
    abstract fun T.initSingleton()

    /** The one entity of the type, made in the current session if there is none yet. */
    fun get(): T {
        val txn = (entityStore.threadSession ?: throw IllegalStateException("There's no current session to work with.")).persistentTransaction
        val id = txn.idsOfType(entityType).firstOrNull()
        return if (id != null) wrap(txn.entity(id)) else new { initSingleton() }
    }
}
