// Stand-in for the object layer's legacy query helpers and its query engine that works in sessions.
package jetbrains.teamsys.dnq.runtime.queries

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.QueryEngine
import jetbrains.exodus.query.StaticTypedEntityIterable
import jetbrains.exodus.query.metadata.ModelMetaData

/** The engine of a session store; set as the store's engine once it is given the store. */
open class TransientQueryEngine(modelMetaData: ModelMetaData?, store: PersistentEntityStore) : QueryEngine(modelMetaData, store) {
    var sortEngine: TransientSortEngine? = null
        set(value) {
            field = value
            value?.queryEngine = this
        }

    var entityStore: TransientEntityStore? = null
        set(value) {
            field = value
            (value as? TransientEntityStoreImpl)?.queryEngine = this
        }
}

/** Sorts for a query engine, in memory. */
open class TransientSortEngine {
    /**
     * Only the engine reference is kept here: this stub has no sort methods, unlike Xodus-DNQ's
     * TransientSortEngine, which sorts entity iterables by property or link.
     */
    var queryEngine: QueryEngine? = null
}

object QueryOperations {
    private val engine: QueryEngine
        get() = (TransientEntityStoreImpl.current ?: throw IllegalStateException("No entity store is set up")).queryEngine

    @JvmStatic
    fun queryGetAll(entityType: String): Iterable<Entity> = engine.queryGetAll(entityType)

    @JvmStatic
    fun query(entityType: String, tree: NodeBase): Iterable<Entity> = engine.query(entityType, tree)

    @JvmStatic
    fun query(instance: Iterable<Entity>?, entityType: String, tree: NodeBase): Iterable<Entity> = engine.query(instance, entityType, tree)

    @JvmStatic
    fun intersect(left: Iterable<Entity>, right: Iterable<Entity>): Iterable<Entity> = engine.intersect(left, right)

    @JvmStatic
    fun union(left: Iterable<Entity>?, right: Iterable<Entity>?): Iterable<Entity> = engine.union(left ?: EntityIterableBase.EMPTY, right ?: EntityIterableBase.EMPTY)

    @JvmStatic
    fun concat(left: Iterable<Entity>, right: Iterable<Entity>): Iterable<Entity> = engine.concat(left, right)

    @JvmStatic
    fun exclude(left: Iterable<Entity>, right: Iterable<Entity>): Iterable<Entity> = engine.exclude(left, right)

    @JvmStatic
    fun selectDistinct(it: Iterable<Entity>?, linkName: String): Iterable<Entity> = engine.selectDistinct(it, linkName)

    @JvmStatic
    fun selectManyDistinct(it: Iterable<Entity>?, linkName: String): Iterable<Entity> = engine.selectManyDistinct(it, linkName)

    @JvmStatic
    fun singleton(e: Entity?): Iterable<Entity> = if (e == null) EntityIterableBase.EMPTY else EntityIterableBase.of(listOf(e))

    @JvmStatic
    fun getSize(it: Iterable<Entity>?): Int = when (val i = it?.let { StaticTypedEntityIterable.instantiate(it) }) {
        null -> 0
        is EntityIterable -> i.size().toInt()
        is Collection<*> -> i.size
        else -> i.count()
    }

    @JvmStatic
    fun isEmpty(it: Iterable<Entity>?): Boolean = it == null || !StaticTypedEntityIterable.instantiate(it).iterator().hasNext()

    @JvmStatic
    fun getFirst(it: Iterable<Entity>?): Entity? = it?.firstOrNull()

    @JvmStatic
    fun contains(it: Iterable<Entity>?, e: Entity?): Boolean = e != null && it != null && it.any { x -> x.id == e.id }
}
