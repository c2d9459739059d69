// Stand-in for the entity database's query engine and its typed iterables that keep a query tree and evaluate it on iteration.
package jetbrains.exodus.query

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.StoreTransaction
import jetbrains.exodus.entitystore.iterate.EntitiesOfTypeIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.IdListIterable
import jetbrains.exodus.query.metadata.ModelMetaData

/** Builds iterables of entities of a type that satisfy query trees, and combines iterables. */
open class QueryEngine(open val modelMetaData: ModelMetaData?, private val store: PersistentEntityStore) {

    open val persistentStore: PersistentEntityStoreImpl get() = store as PersistentEntityStoreImpl

    /** The concrete types whose entities an entity of [entityType] may be: the type and its sub types. */
    fun typeAndSubTypes(entityType: String): List<String> {
        val emd = modelMetaData?.getEntityMetaData(entityType) ?: return listOf(entityType)
        return listOf(entityType) + emd.allSubTypes.sorted()
    }

    open fun query(entityType: String, tree: NodeBase): TreeKeepingEntityIterable = query(null, entityType, tree)

    open fun query(instance: Iterable<Entity>?, entityType: String, tree: NodeBase): TreeKeepingEntityIterable =
            TreeKeepingEntityIterable(instance, entityType, tree, this)

    open fun queryGetAll(entityType: String): TreeKeepingEntityIterable = query(null, entityType, GetAll())

    /** The entities of exactly [entityType] (not its sub types). */
    open fun instantiateGetAll(txn: StoreTransaction, entityType: String): EntityIterable {
        val ptxn = txn as? PersistentStoreTransaction ?: persistentStore.andCheckCurrentTransaction
        val typeId = persistentStore.getEntityTypeId(ptxn, entityType, false)
        return if (typeId < 0) EntityIterableBase.EMPTY else EntitiesOfTypeIterable(ptxn, typeId)
    }

    fun allOfType(txn: PersistentStoreTransaction, entityType: String): EntityIterableBase {
        val types = typeAndSubTypes(entityType)
        if (types.size == 1) return toEntityIterable(instantiateGetAll(txn, entityType))
        return IdListIterable(txn) { t -> types.flatMap { toEntityIterable(instantiateGetAll(t, it)).ids(t) } }
    }

    /** Ids of the entities the tree selects, out of the instance or else all of the type. */
    fun evaluate(txn: PersistentStoreTransaction, instance: Iterable<Entity>?, entityType: String, tree: NodeBase): List<EntityId> {
        val base = if (instance == null) allOfType(txn, entityType).ids(txn) else toEntityIterable(instance).ids(txn)
        tree.prepare(txn)
        return tree.apply(base, txn)
    }

    open fun isPersistentIterable(it: Iterable<Entity>?): Boolean = it is EntityIterableBase

    /** An iterable of this engine's kind over a persistent one. */
    open fun wrap(it: EntityIterable): Iterable<Entity> = StaticTypedIterableDecorator(null, it, this)

    /** The persistent iterable behind any iterable of entities. */
    open fun toEntityIterable(it: Iterable<Entity>): EntityIterableBase = when (val instance = StaticTypedEntityIterable.instantiate(it)) {
        is EntityIterableBase -> instance
        else -> EntityIterableBase.of(instance, persistentStore.currentTransaction)
    }

    open fun intersect(left: Iterable<Entity>, right: Iterable<Entity>): Iterable<Entity> = intersectNonTrees(left, right)
    open fun union(left: Iterable<Entity>, right: Iterable<Entity>): Iterable<Entity> = unionNonTrees(left, right)
    open fun concat(left: Iterable<Entity>, right: Iterable<Entity>): Iterable<Entity> = concatNonTrees(left, right)
    open fun exclude(left: Iterable<Entity>, right: Iterable<Entity>): Iterable<Entity> = excludeNonTrees(left, right)

    open fun intersectNonTrees(left: Iterable<Entity>?, right: Iterable<Entity>?): Iterable<Entity> =
            wrap(toEntityIterable(left ?: emptyList()).intersect(toEntityIterable(right ?: emptyList())))

    open fun unionNonTrees(left: Iterable<Entity>?, right: Iterable<Entity>?): Iterable<Entity> =
            wrap(toEntityIterable(left ?: emptyList()).union(toEntityIterable(right ?: emptyList())))

    open fun concatNonTrees(left: Iterable<Entity>?, right: Iterable<Entity>?): Iterable<Entity> =
            wrap(toEntityIterable(left ?: emptyList()).concat(toEntityIterable(right ?: emptyList())))

    open fun excludeNonTrees(left: Iterable<Entity>?, right: Iterable<Entity>?): Iterable<Entity> =
            wrap(toEntityIterable(left ?: emptyList()).minus(toEntityIterable(right ?: emptyList())))

    open fun selectDistinct(it: Iterable<Entity>?, linkName: String): Iterable<Entity> =
            wrap(toEntityIterable(it ?: emptyList()).selectDistinct(linkName))

    open fun selectManyDistinct(it: Iterable<Entity>?, linkName: String): Iterable<Entity> =
            wrap(toEntityIterable(it ?: emptyList()).selectManyDistinct(linkName))
}

/** An iterable that evaluates into a persistent one when iterated. */
abstract class StaticTypedEntityIterable(protected val queryEngine: QueryEngine) : Iterable<Entity> {
    abstract fun instantiate(): Iterable<Entity>

    override fun iterator(): Iterator<Entity> = instantiate().iterator()

    companion object {
        @JvmStatic
        fun instantiate(it: Iterable<Entity>): Iterable<Entity> = if (it is StaticTypedEntityIterable) it.instantiate() else it
    }
}

/** The entities of [entityType] (out of [instance], if given) that the query [tree] selects. */
class TreeKeepingEntityIterable(val instance: Iterable<Entity>?, val entityType: String, val tree: NodeBase, queryEngine: QueryEngine) :
        StaticTypedEntityIterable(queryEngine) {
    constructor(entityType: String, tree: NodeBase, queryEngine: QueryEngine) : this(null, entityType, tree, queryEngine)

    override fun instantiate(): EntityIterableBase {
        val txn = queryEngine.persistentStore.andCheckCurrentTransaction
        return object : IdListIterable(txn, { t -> queryEngine.evaluate(t, instance, entityType, tree) }) {
            override val source: EntityIterableBase get() = this
        }
    }

    override fun toString() = "$entityType where $tree"
}

/** A persistent iterable under an engine's typed wrapper. */
class StaticTypedIterableDecorator(val entityType: String?, val decorated: Iterable<Entity>, queryEngine: QueryEngine) :
        StaticTypedEntityIterable(queryEngine) {
    override fun instantiate(): Iterable<Entity> = decorated as? EntityIterableBase ?: queryEngine.toEntityIterable(decorated)
}
