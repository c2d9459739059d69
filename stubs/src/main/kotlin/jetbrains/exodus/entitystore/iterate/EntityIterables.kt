// Stand-in for the entity database's iterables: lazily evaluated lists of entity ids over the calling thread's transaction.
package jetbrains.exodus.entitystore.iterate

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityBase
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.EntityIterator
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.PropertyValues
import jetbrains.exodus.entitystore.Updatable
import jetbrains.exodus.entitystore.iterate.binop.ConcatenationIterable
import jetbrains.exodus.entitystore.iterate.binop.IntersectionIterable
import jetbrains.exodus.entitystore.iterate.binop.MinusIterable
import jetbrains.exodus.entitystore.iterate.binop.UnionIterable

/**
 * Base of all iterables of stored entities. The ids are computed anew on every iteration, in the
 * calling thread's transaction (or the one the iterable was made in, if the thread has none).
 */
abstract class EntityIterableBase(txn: PersistentStoreTransaction?) : EntityIterable {
    private val madeIn: PersistentStoreTransaction? = txn
    protected val store: PersistentEntityStoreImpl? = txn?.store

    /** The ids of the entities, in order. */
    abstract fun ids(txn: PersistentStoreTransaction): List<EntityId>

    /**
     * Falls back to the transaction the iterable was made in when the store has no current one;
     * the library's iterables take the store's current transaction and throw when the thread has
     * none.
     */
    override val transaction: PersistentStoreTransaction
        get() = store?.currentTransaction ?: madeIn ?: throw IllegalStateException("No current transaction")

    /** The persistent iterable under a wrapper; the iterable itself for persistent ones. */
    open val source: EntityIterableBase get() = this

    open val handle: Any get() = this

    protected fun currentIds(): List<EntityId> {
        if (store == null && madeIn == null) return ids0()
        return ids(transaction)
    }

    /** Ids of an iterable bound to no store (the empty one). */
    protected open fun ids0(): List<EntityId> = emptyList()

    override fun iterator(): EntityIterator {
        if (store == null && madeIn == null) return EntityIteratorImpl(ids0(), null)
        val txn = transaction
        return EntityIteratorImpl(ids(txn), txn)
    }

    override val isEmpty: Boolean get() = currentIds().isEmpty()
    override fun size(): Long = currentIds().size.toLong()
    override fun count(): Long = size()
    /**
     * Always the exact count, computed anew on each call; the library's rough count gives -1 when
     * the count is not cached.
     */
    override fun getRoughCount(): Long = size()
    override fun getRoughSize(): Long = size()
    override fun indexOf(entity: Entity): Int = currentIds().indexOf(entity.id)
    override fun contains(entity: Entity): Boolean = currentIds().contains(entity.id)
    override fun getFirst(): Entity? = currentIds().firstOrNull()?.let { transaction.entity(it) }
    override fun getLast(): Entity? = currentIds().lastOrNull()?.let { transaction.entity(it) }

    private fun txnOrNull(other: EntityIterable? = null): PersistentStoreTransaction? =
            store?.currentTransaction ?: madeIn ?: (other as? EntityIterableBase)?.let { it.store?.currentTransaction ?: it.madeIn }

    override fun intersect(right: EntityIterable): EntityIterableBase = IntersectionIterable(txnOrNull(right), this, right.asBase())
    override fun intersectSavingOrder(right: EntityIterable): EntityIterableBase = IntersectionIterable(txnOrNull(right), this, right.asBase())
    override fun union(right: EntityIterable): EntityIterableBase = UnionIterable(txnOrNull(right), this, right.asBase())
    override fun minus(right: EntityIterable): EntityIterableBase = MinusIterable(txnOrNull(right), this, right.asBase())
    override fun concat(right: EntityIterable): EntityIterableBase = ConcatenationIterable(txnOrNull(right), this, right.asBase())

    override fun skip(number: Int): EntityIterableBase = derived { it.drop(number) }
    override fun take(number: Int): EntityIterableBase = derived { it.take(number) }
    override fun distinct(): EntityIterableBase = derived { it.distinct() }
    override fun reverse(): EntityIterableBase = derived { it.asReversed() }

    override fun selectDistinct(linkName: String): EntityIterableBase = selectMany(linkName, true, true)
    override fun selectManyDistinct(linkName: String): EntityIterableBase = selectMany(linkName, true, true)
    fun selectMany(linkName: String): EntityIterableBase = selectMany(linkName, false, false)

    private fun selectMany(linkName: String, distinct: Boolean, skipNulls: Boolean): EntityIterableBase {
        val base = this
        return object : EntityIterableBase(txnOrNull()) {
            override fun ids(txn: PersistentStoreTransaction) = base.ids(txn).flatMap { id ->
                txn.data(id)?.linkSet(linkName)?.filter { txn.exists(it) } ?: emptyList()
            }.let { if (distinct) it.distinct() else it }

            override fun iterator(): EntityIterator {
                val txn = transaction
                val pairs = base.ids(txn).flatMap { id ->
                    txn.data(id)?.linkSet(linkName)?.filter { txn.exists(it) }?.map { id to it } ?: emptyList()
                }.let { if (distinct) it.distinctBy { p -> p.second } else it }
                return SourceMappingIterator(pairs, txn)
            }
        }
    }

    /** Entities of this iterable that link by [linkName] to any of [entities]. */
    fun findLinks(entities: EntityIterable, linkName: String): EntityIterableBase {
        val base = this
        return object : EntityIterableBase(txnOrNull(entities)) {
            override fun ids(txn: PersistentStoreTransaction): List<EntityId> {
                val targets = entities.mapTo(HashSet()) { it.id }
                return base.ids(txn).filter { id -> txn.data(id)?.linkSet(linkName)?.any { it in targets } == true }
            }
        }
    }

    override fun isSortResult(): Boolean = false

    override fun asSortResult(): EntityIterableBase {
        val base = this
        return object : EntityIterableBase(txnOrNull()) {
            override fun ids(txn: PersistentStoreTransaction) = base.ids(txn)
            override fun isSortResult() = true
        }
    }

    fun toSet(txn: PersistentStoreTransaction): EntityIdSet = EntityIdSet().also { set -> ids(txn).forEach { set.add(it) } }

    /** A snapshot of the current ids, kept with a transaction as a sticky object. */
    open fun createCachedInstance(txn: PersistentStoreTransaction): CachedInstanceIterable = CachedInstanceIterable(txn, ids(txn))

    /** The cached instance of this iterable that [txn] keeps under its [handle], else a new one. */
    open fun getOrCreateCachedInstance(txn: PersistentStoreTransaction): EntityIterableBase =
            txn.getStickyObject(handle) as? EntityIterableBase ?: createCachedInstance(txn)

    private fun derived(f: (List<EntityId>) -> List<EntityId>): EntityIterableBase {
        val base = this
        return object : EntityIterableBase(txnOrNull()) {
            override fun ids(txn: PersistentStoreTransaction) = f(base.ids(txn))
            override fun ids0() = f(base.ids0())
        }
    }

    override fun toString(): String = javaClass.simpleName

    /** The iterable of no entities. */
    object EMPTY : EntityIterableBase(null) {
        override fun ids(txn: PersistentStoreTransaction): List<EntityId> = emptyList()
        override fun toString() = "EMPTY"
    }

    companion object {

        /** Any iterable of entities as one of these. */
        fun EntityIterable.asBase(): EntityIterableBase = this as? EntityIterableBase ?: of(this)

        fun of(entities: Iterable<Entity>, txn: PersistentStoreTransaction? = null): EntityIterableBase {
            if (entities is EntityIterableBase) return entities
            return IdListIterable(txn ?: (entities as? EntityIterable)?.let { runCatching { it.transaction as? PersistentStoreTransaction }.getOrNull() }
                    ?: (entities.firstOrNull() as? EntityBase)?.let { runCatching { it.txn() }.getOrNull() }) {
                entities.mapNotNull { e -> e.id.takeIf { id -> it.exists(id) } }
            }
        }
    }
}

/** An iterable whose ids a function computes. */
open class IdListIterable(txn: PersistentStoreTransaction?, private val compute: (PersistentStoreTransaction) -> List<EntityId>) : EntityIterableBase(txn) {
    override fun ids(txn: PersistentStoreTransaction): List<EntityId> = compute(txn)
}

open class EntityIteratorImpl(ids: List<EntityId>, private val txn: PersistentStoreTransaction?) : EntityIterator {
    private val iterator = ids.iterator()
    override fun hasNext(): Boolean = iterator.hasNext()
    override fun next(): Entity {
        val id = iterator.next()
        return txn?.entity(id) ?: throw NoSuchElementException()
    }

    override fun nextId(): EntityId? = if (iterator.hasNext()) iterator.next() else null
}

/** Iterates the targets of links and tells the entity each target was reached from. */
class SourceMappingIterator(private val pairs: List<Pair<EntityId, EntityId>>, private val txn: PersistentStoreTransaction) : EntityIterator {
    private var index = 0
    lateinit var sourceId: EntityId
        private set

    override fun hasNext(): Boolean = index < pairs.size
    override fun next(): Entity = txn.entity(nextId() ?: throw NoSuchElementException())
    override fun nextId(): EntityId? {
        if (index >= pairs.size) return null
        val p = pairs[index++]
        sourceId = p.first
        return p.second
    }
}

/** Iterates link targets of several links and tells the link each target was found under. */
class EntityIteratorWithPropId(private val items: List<Pair<String, EntityId>>, private val txn: PersistentStoreTransaction) : EntityIterator {
    private var index = 0

    /** The link name of the next element. */
    val currentLinkName: String? get() = items.getOrNull(index)?.first

    override fun hasNext(): Boolean = index < items.size
    override fun next(): Entity = txn.entity(nextId() ?: throw NoSuchElementException())
    override fun nextId(): EntityId? = items.getOrNull(index++)?.second
}

class EntitiesOfTypeIterable(txn: PersistentStoreTransaction, val entityTypeId: Int) : EntityIterableBase(txn) {
    override fun ids(txn: PersistentStoreTransaction): List<EntityId> = txn.idsOfType(entityTypeId)
}

/** The entities of a type that have a property, ordered by its value. */
open class PropertiesIterable(txn: PersistentStoreTransaction, val entityTypeId: Int, val propertyId: Int) : EntityIterableBase(txn) {
    private val propertyName: String = txn.store.getPropertyName(txn, propertyId) ?: ""

    private fun pairs(txn: PersistentStoreTransaction): List<Pair<EntityId, Comparable<*>>> =
            txn.idsOfType(entityTypeId).mapNotNull { id -> txn.data(id)?.props?.get(propertyName)?.let { id to it } }
                    .sortedWith { a, b -> PropertyValues.compare(a.second, b.second) }

    override fun ids(txn: PersistentStoreTransaction): List<EntityId> = pairs(txn).map { it.first }

    override fun iterator(): EntityIterator = PropertyValueIterator(pairs(transaction), transaction)

    override val handle: Any get() = "properties $entityTypeId $propertyId"
}

class PropertyValueIterator(private val pairs: List<Pair<EntityId, Comparable<*>>>, private val txn: PersistentStoreTransaction) : EntityIterator {
    private var index = 0
    private var current: Comparable<*>? = null

    fun currentValue(): Comparable<*>? = current
    override fun hasNext(): Boolean = index < pairs.size
    override fun next(): Entity = txn.entity(nextId() ?: throw NoSuchElementException())
    override fun nextId(): EntityId? {
        val p = pairs.getOrNull(index++) ?: return null
        current = p.second
        return p.first
    }
}

/**
 * The entities of [source] in the order of [propIndex] (ascending or descending); entities the
 * index does not hold keep their source order after the others.
 */
class SortIterable(txn: PersistentStoreTransaction,
                   private val propIndex: EntityIterableBase,
                   override val source: EntityIterableBase,
                   private val sourceTypeId: Int,
                   private val ascending: Boolean) : EntityIterableBase(txn) {
    override fun ids(txn: PersistentStoreTransaction): List<EntityId> {
        val inSource = LinkedHashSet(source.ids(txn))
        val indexed = propIndex.ids(txn).let { if (ascending) it else it.asReversed() }
        val result = ArrayList<EntityId>(inSource.size)
        indexed.forEach { if (inSource.remove(it)) result.add(it) }
        result.addAll(inSource)
        return result
    }

    override fun isSortResult(): Boolean = true
}

/** A fixed snapshot of ids, kept as a sticky object of a transaction. */
class CachedInstanceIterable(txn: PersistentStoreTransaction, private val snapshot: List<EntityId>) : EntityIterableBase(txn), Updatable {
    override fun ids(txn: PersistentStoreTransaction): List<EntityId> = snapshot.filter { txn.exists(it) }
}

/** A set of entity ids. */
class EntityIdSet : Iterable<EntityId> {
    private val ids = LinkedHashSet<EntityId>()

    fun add(id: EntityId?): EntityIdSet = apply { if (id != null) ids.add(id) }
    fun add(typeId: Int, localId: Long): EntityIdSet = add(jetbrains.exodus.entitystore.PersistentEntityId(typeId, localId))
    fun remove(id: EntityId?): Boolean = ids.remove(id)
    operator fun contains(id: EntityId?): Boolean = id != null && ids.contains(id)
    fun contains(typeId: Int, localId: Long): Boolean = contains(jetbrains.exodus.entitystore.PersistentEntityId(typeId, localId))
    fun count(): Int = ids.size
    val isEmpty: Boolean get() = ids.isEmpty()
    override fun iterator(): Iterator<EntityId> = ids.iterator()
}
