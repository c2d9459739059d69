// Stand-in for the object layer's holder of the store that entity types work with.
package kotlinx.dnq.store.container

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.exodus.database.TransientEntityStore

interface StoreContainer {
    val store: TransientEntityStore
}

/** Holds the store set on it, else the store wired last. */
object StaticStoreContainer : StoreContainer {
    @Volatile
    private var explicit: TransientEntityStore? = null

    override var store: TransientEntityStore
        get() = explicit ?: TransientEntityStoreImpl.current ?: throw IllegalStateException("No entity store is set up")
        set(value) {
            explicit = value
        }
}
