// Stand-in for the entity database's persistent store: typed entities kept in memory, with transactions holding copy-on-write changes.
package jetbrains.exodus.entitystore

import jetbrains.exodus.ConfigSettingChangeListener
import jetbrains.exodus.ConfigurationStrategy
import jetbrains.exodus.entitystore.iterate.EntitiesOfTypeIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.iterate.IdListIterable
import jetbrains.exodus.entitystore.iterate.PropertiesIterable
import jetbrains.exodus.entitystore.iterate.SortIterable
import jetbrains.exodus.env.Environment
import jetbrains.exodus.env.ReadonlyTransactionException
import jetbrains.exodus.util.ByteArraySizedInputStream
import java.io.File
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/** The stored state of one entity: properties, blobs (byte arrays or strings) and links. */
class EntityData(
        val props: HashMap<String, Comparable<*>> = HashMap(),
        val blobs: HashMap<String, Any> = HashMap(),
        val links: HashMap<String, LinkedHashSet<EntityId>> = HashMap()
) {
    fun copy(): EntityData {
        val l = HashMap<String, LinkedHashSet<EntityId>>()
        links.forEach { (k, v) -> l[k] = LinkedHashSet(v) }
        return EntityData(HashMap(props), HashMap(blobs), l)
    }

    fun linkSet(name: String): Set<EntityId> = links[name] ?: emptySet()
}

interface PersistentEntityStore : EntityStore {
    val environment: Environment
    val config: PersistentEntityStoreConfig
    val statistics: PersistentEntityStoreStatistics
    override val currentTransaction: PersistentStoreTransaction?
    val andCheckCurrentTransaction: PersistentStoreTransaction
    fun executeInTransaction(executable: StoreTransactionalExecutable)
    fun executeInExclusiveTransaction(executable: StoreTransactionalExecutable)
    fun executeInReadonlyTransaction(executable: StoreTransactionalExecutable)
    fun <T> computeInTransaction(computable: StoreTransactionalComputable<T>): T
    fun <T> computeInExclusiveTransaction(computable: StoreTransactionalComputable<T>): T
    fun <T> computeInReadonlyTransaction(computable: StoreTransactionalComputable<T>): T
    fun getEntityTypeId(entityType: String): Int
    fun getEntityTypeId(entityType: String, allowCreate: Boolean): Int
    fun getEntityType(entityTypeId: Int): String
    fun getEntity(id: EntityId): PersistentEntity
    fun clear()
}

private class NameIds {
    private val ids = ConcurrentHashMap<String, Int>()
    private val names = CopyOnWriteArrayList<String>()

    @Synchronized
    fun id(name: String, allowCreate: Boolean): Int = ids[name] ?: if (allowCreate) {
        names.add(name); ids[name] = names.size - 1; names.size - 1
    } else -1

    fun name(id: Int): String? = names.getOrNull(id)
    fun all(): List<String> = names.toList()
}

/**
 * Committed entities, names, versions and sequences are kept only in this object's maps, and the
 * blobVault argument is ignored, unlike Xodus, where the store writes them through its environment
 * and keeps blobs in a blob vault.
 */
open class PersistentEntityStoreImpl(
        override val config: PersistentEntityStoreConfig,
        override val environment: Environment,
        @Suppress("UNUSED_PARAMETER") blobVault: Any?,
        override val name: String
) : PersistentEntityStore {

    constructor(environment: Environment, name: String) : this(PersistentEntityStoreConfig(), environment, null, name)

    private val types = NameIds()
    private val linkNames = NameIds()
    private val propertyNames = NameIds()
    private val committed = ConcurrentHashMap<Int, ConcurrentSkipListMap<Long, EntityData>>()
    private val nextLocalIds = ConcurrentHashMap<Int, AtomicLong>()
    private val versions = ConcurrentHashMap<EntityId, Long>()
    private val sequences = ConcurrentHashMap<String, AtomicLong>()
    private val threadTxn = ThreadLocal<PersistentStoreTransaction?>()
    private val commitLock = Any()
    private var closeEnvironment = false

    /** The entity store of the object layer over this one, set when that store is wired. */
    @Volatile
    var transientStore: EntityStore? = null

    override val location: String get() = environment.location
    override val statistics = PersistentEntityStoreStatistics(this)

    /** Bytes free for the store on the disk of its location. */
    val usableSpace: Long get() = java.io.File(location).usableSpace

    fun setCloseEnvironment(close: Boolean) {
        closeEnvironment = close
    }

    override fun close() {
        if (closeEnvironment) environment.close()
    }

    override fun clear() = synchronized(commitLock) {
        committed.clear(); versions.clear(); sequences.clear(); nextLocalIds.clear()
    }

    // --- transactions

    override val currentTransaction: PersistentStoreTransaction? get() = threadTxn.get()

    override val andCheckCurrentTransaction: PersistentStoreTransaction
        get() = threadTxn.get() ?: throw IllegalStateException("EntityStore: current transaction is not set.")

    internal fun setCurrent(txn: PersistentStoreTransaction?) = if (txn == null) threadTxn.remove() else threadTxn.set(txn)

    override fun beginTransaction(): PersistentStoreTransaction = PersistentStoreTransaction(this, false, false)
    override fun beginReadonlyTransaction(): PersistentStoreTransaction = PersistentStoreTransaction(this, true, false)
    /**
     * The exclusive flag is only recorded here and other transactions are not blocked, whereas an
     * exclusive transaction in Xodus shuts out other writers.
     */
    override fun beginExclusiveTransaction(): PersistentStoreTransaction = PersistentStoreTransaction(this, false, true)

    /**
     * The computable runs exactly once before the commit, with no retry, because flush here never
     * reports a conflict, whereas Xodus runs it again whenever flush fails; an exception aborts
     * the transaction in the finally block.
     */
    private fun <T> compute(txn: PersistentStoreTransaction, computable: StoreTransactionalComputable<T>): T {
        try {
            val result = computable.compute(txn)
            if (!txn.isFinished) txn.commit()
            return result
        } finally {
            if (!txn.isFinished) txn.abort()
        }
    }

    override fun executeInTransaction(executable: StoreTransactionalExecutable) = compute(beginTransaction()) { executable.execute(it) }
    override fun executeInExclusiveTransaction(executable: StoreTransactionalExecutable) = compute(beginExclusiveTransaction()) { executable.execute(it) }
    override fun executeInReadonlyTransaction(executable: StoreTransactionalExecutable) = compute(beginReadonlyTransaction()) { executable.execute(it) }
    override fun <T> computeInTransaction(computable: StoreTransactionalComputable<T>): T = compute(beginTransaction(), computable)
    override fun <T> computeInExclusiveTransaction(computable: StoreTransactionalComputable<T>): T = compute(beginExclusiveTransaction(), computable)
    override fun <T> computeInReadonlyTransaction(computable: StoreTransactionalComputable<T>): T = compute(beginReadonlyTransaction(), computable)

    // --- names and ids

    fun getEntityTypeId(txn: PersistentStoreTransaction?, entityType: String, allowCreate: Boolean): Int = types.id(entityType, allowCreate)
    /**
     * The transaction argument of these name and id lookups is ignored, and new ids exist only in
     * memory, unlike Xodus, which records them in the database inside the given transaction.
     */
    override fun getEntityTypeId(entityType: String, allowCreate: Boolean): Int = types.id(entityType, allowCreate)
    override fun getEntityTypeId(entityType: String): Int = types.id(entityType, true)
    fun getEntityType(txn: PersistentStoreTransaction?, entityTypeId: Int): String = getEntityType(entityTypeId)
    override fun getEntityType(entityTypeId: Int): String = types.name(entityTypeId)
            ?: throw EntityStoreException("Invalid type id: $entityTypeId")
    fun getEntityTypes(txn: PersistentStoreTransaction?): List<String> = types.all()
    fun getLinkId(txn: PersistentStoreTransaction?, linkName: String, allowCreate: Boolean): Int = linkNames.id(linkName, allowCreate)
    fun getLinkName(txn: PersistentStoreTransaction?, linkId: Int): String? = linkNames.name(linkId)
    fun getPropertyId(txn: PersistentStoreTransaction?, propertyName: String, allowCreate: Boolean): Int = propertyNames.id(propertyName, allowCreate)
    fun getPropertyName(txn: PersistentStoreTransaction?, propertyId: Int): String? = propertyNames.name(propertyId)

    override fun getEntity(id: EntityId): PersistentEntity = PersistentEntity(this, id)

    fun getLastVersion(txn: PersistentStoreTransaction?, id: EntityId): Long = versions[id] ?: -1L

    fun getSequence(txn: PersistentStoreTransaction?, sequenceName: String): PersistentSequence = getSequence(txn, sequenceName, -1L)

    fun getSequence(txn: PersistentStoreTransaction?, sequenceName: String, initialValue: Long): PersistentSequence =
            PersistentSequence(sequences.computeIfAbsent(sequenceName) { AtomicLong(initialValue) })

    // --- committed data

    internal fun committed(id: EntityId): EntityData? = committed[id.typeId]?.get(id.localId)

    internal fun committedIds(typeId: Int): Collection<Long> = committed[typeId]?.keys ?: emptySet()

    internal fun newLocalId(typeId: Int): Long = nextLocalIds.computeIfAbsent(typeId) { AtomicLong() }.getAndIncrement()

    /**
     * Each entity is overwritten by the later commit without any check against the snapshot its
     * transaction read, whereas Xodus refuses to flush a transaction whose snapshot is outdated.
     */
    internal fun apply(changes: Map<EntityId, EntityData?>) = synchronized(commitLock) {
        changes.forEach { (id, data) ->
            val byType = committed.computeIfAbsent(id.typeId) { ConcurrentSkipListMap() }
            if (data == null) {
                byType.remove(id.localId)
                versions.remove(id)
            } else {
                byType[id.localId] = data
                versions[id] = (versions[id] ?: -1L) + 1
            }
        }
    }

    fun countEntities(typeId: Int): Long = committed[typeId]?.size?.toLong() ?: 0L

    /** Bytes held by the committed blobs. */
    fun blobsSize(): Long = committed.values.sumOf { byType ->
        byType.values.sumOf { data ->
            data.blobs.values.sumOf { b -> if (b is ByteArray) b.size.toLong() else (b as String).length.toLong() * 2 }
        }
    }
}

class PersistentSequence(private val value: AtomicLong) : Sequence {
    override fun increment(): Long = value.incrementAndGet()
    override fun get(): Long = value.get()
    override fun set(l: Long) = value.set(l)
}

/**
 * One transaction: reads see committed data and this transaction's own changes. Changes are kept
 * as copies of entity data and reach the store on flush.
 */
open class PersistentStoreTransaction internal constructor(
        override val store: PersistentEntityStoreImpl,
        private val readonly: Boolean,
        val isExclusive: Boolean
) : StoreTransaction {

    private val changes = LinkedHashMap<EntityId, EntityData?>()
    private val originals = HashMap<EntityId, EntityData?>()
    private val created = LinkedHashSet<EntityId>()
    private val previous: PersistentStoreTransaction? = store.currentTransaction
    private val stickyObjects = HashMap<Any, Updatable>()
    private var cancellingPolicy: QueryCancellingPolicy? = null
    private var finished = false

    /** The environment's transaction under this one, holding objects users attach for its lifetime. */
    val environmentTransaction: jetbrains.exodus.env.Transaction = store.environment.beginTransaction()

    /** The object-layer session that owns this transaction, if any; it wraps entities read here. */
    var entityFactory: ((EntityId) -> Entity)? = null

    init {
        store.setCurrent(this)
    }

    override val isIdempotent: Boolean get() = changes.isEmpty()
    override val isReadonly: Boolean get() = readonly
    override val isFinished: Boolean get() = finished
    val isOpened: Boolean get() = !finished

    // --- state

    fun data(id: EntityId): EntityData? = if (changes.containsKey(id)) changes[id] else store.committed(id)

    fun exists(id: EntityId): Boolean = data(id) != null

    fun isNew(id: EntityId): Boolean = id in created && changes[id] != null

    fun isDeleted(id: EntityId): Boolean = changes.containsKey(id) && changes[id] == null && (id !in created)

    /** The entity's data as it was when this transaction first touched it since the last flush. */
    fun original(id: EntityId): EntityData? = if (originals.containsKey(id)) originals[id] else store.committed(id)

    fun isTouched(id: EntityId): Boolean = changes.containsKey(id)

    val changedIds: Set<EntityId> get() = changes.keys

    fun hasChanges(): Boolean = changes.isNotEmpty()

    fun write(id: EntityId): EntityData {
        if (changes.containsKey(id)) {
            return changes[id] ?: throw EntityRemovedInDatabaseException(store.getEntityType(id.typeId), id)
        }
        val original = store.committed(id) ?: throw EntityRemovedInDatabaseException(store.getEntityType(id.typeId), id)
        originals[id] = original
        return original.copy().also { changes[id] = it }
    }

    fun createEntity(entityType: String): EntityId {
        val typeId = store.getEntityTypeId(entityType)
        val id = PersistentEntityId(typeId, store.newLocalId(typeId))
        changes[id] = EntityData()
        originals[id] = null
        created.add(id)
        return id
    }

    fun deleteEntity(id: EntityId): Boolean {
        if (!exists(id)) return false
        if (!changes.containsKey(id)) originals[id] = store.committed(id)
        changes[id] = null
        return true
    }

    fun entity(id: EntityId): Entity = entityFactory?.invoke(id) ?: PersistentEntity(store, id)

    /** Ids of the entities of one type, in id order, as this transaction sees them. */
    fun idsOfType(typeId: Int): List<EntityId> {
        val result = ArrayList<EntityId>()
        val local = changes.keys.filter { it.typeId == typeId }
        if (local.isEmpty()) {
            store.committedIds(typeId).forEach { result.add(PersistentEntityId(typeId, it)) }
            return result
        }
        val ids = java.util.TreeSet<Long>(store.committedIds(typeId))
        local.forEach { if (changes[it] == null) ids.remove(it.localId) else ids.add(it.localId) }
        ids.forEach { result.add(PersistentEntityId(typeId, it)) }
        return result
    }

    fun idsOfType(entityType: String): List<EntityId> {
        val typeId = store.getEntityTypeId(entityType, false)
        return if (typeId < 0) emptyList() else idsOfType(typeId)
    }

    // --- life cycle

    override fun flush(): Boolean {
        if (finished) throw EntityStoreException("Transaction is finished")
        if (changes.isEmpty()) return true
        // Writes in a read-only transaction are accepted in memory and only rejected here at
        // flush, while Xodus throws ReadonlyTransactionException at the write itself.
        if (readonly || store.environment.environmentConfig.envIsReadonly) throw ReadonlyTransactionException()
        store.apply(changes)
        changes.clear(); originals.clear(); created.clear()
        // Flush always reports success here, while Xodus returns false when another transaction
        // has committed first.
        return true
    }

    override fun revert() {
        changes.clear(); originals.clear(); created.clear()
    }

    override fun commit(): Boolean {
        flush()
        finish()
        return true
    }

    override fun abort() {
        revert()
        finish()
    }

    private fun finish() {
        if (finished) return
        finished = true
        // The environment transaction is always aborted because no entity change goes through it,
        // whereas Xodus commits its underlying environment transaction on commit.
        environmentTransaction.abort()
        if (store.currentTransaction === this) store.setCurrent(previous?.takeUnless { it.isFinished })
    }

    /** Makes this transaction the current one of the calling thread. */
    fun makeCurrent() = store.setCurrent(this)

    fun registerStickyObject(handle: Any, updatable: Updatable) {
        stickyObjects[handle] = updatable
    }

    fun getStickyObject(handle: Any): Updatable? = stickyObjects[handle]

    override var queryCancellingPolicy: QueryCancellingPolicy?
        get() = cancellingPolicy
        set(value) { cancellingPolicy = value }

    // --- queries

    override fun newEntity(entityType: String): Entity = entity(createEntity(entityType))

    override fun getEntity(id: EntityId): Entity {
        if (!exists(id)) throw EntityRemovedInDatabaseException(store.getEntityTypes(this).getOrNull(id.typeId) ?: "?", id)
        return entity(id)
    }

    override fun getEntityTypes(): List<String> = store.getEntityTypes(this)

    override fun getAll(entityType: String): EntityIterableBase = EntitiesOfTypeIterable(this, store.getEntityTypeId(entityType))

    override fun getSingletonIterable(entity: Entity): EntityIterableBase = IdListIterable(this) { listOf(entity.id) }

    private fun where(entityType: String, predicate: (EntityData) -> Boolean): EntityIterableBase {
        return IdListIterable(this) { txn -> txn.idsOfType(entityType).filter { id -> txn.data(id)?.let(predicate) ?: false } }
    }

    /**
     * String values match case-sensitively here, unlike Xodus, which compares string property
     * values ignoring case.
     */
    override fun find(entityType: String, propertyName: String, value: Comparable<*>): EntityIterableBase =
            where(entityType) { PropertyValues.equal(it.props[propertyName], value) }

    override fun find(entityType: String, propertyName: String, minValue: Comparable<*>, maxValue: Comparable<*>): EntityIterableBase =
            where(entityType) { PropertyValues.inRange(it.props[propertyName], minValue, maxValue) }

    override fun findContaining(entityType: String, propertyName: String, value: String, ignoreCase: Boolean): EntityIterableBase =
            where(entityType) { (it.props[propertyName] as? String)?.contains(value, ignoreCase) == true }

    /**
     * The prefix match is case-sensitive here, unlike Xodus, which ignores case when searching
     * string values.
     */
    override fun findStartingWith(entityType: String, propertyName: String, value: String): EntityIterableBase =
            where(entityType) { (it.props[propertyName] as? String)?.startsWith(value) == true }

    override fun findIds(entityType: String, minValue: Long, maxValue: Long): EntityIterableBase =
            IdListIterable(this) { txn -> txn.idsOfType(entityType).filter { it.localId in minValue..maxValue } }

    override fun findWithProp(entityType: String, propertyName: String): EntityIterableBase =
            where(entityType) { it.props[propertyName] != null }

    override fun findWithPropSortedByValue(entityType: String, propertyName: String): EntityIterableBase =
            PropertiesIterable(this, store.getEntityTypeId(entityType), store.getPropertyId(this, propertyName, true))

    override fun findWithBlob(entityType: String, blobName: String): EntityIterableBase =
            where(entityType) { it.blobs[blobName] != null }

    override fun findLinks(entityType: String, entity: Entity, linkName: String): EntityIterableBase =
            where(entityType) { entity.id in it.linkSet(linkName) }

    override fun findLinks(entityType: String, entities: EntityIterable, linkName: String): EntityIterableBase {
        return IdListIterable(this) { txn ->
            val targets = entities.mapTo(HashSet()) { it.id }
            txn.idsOfType(entityType).filter { id -> txn.data(id)?.linkSet(linkName)?.any { it in targets } == true }
        }
    }

    override fun findWithLinks(entityType: String, linkName: String): EntityIterableBase =
            where(entityType) { it.linkSet(linkName).isNotEmpty() }

    override fun sort(entityType: String, propertyName: String, ascending: Boolean): EntityIterableBase =
            SortIterable(this, findWithPropSortedByValue(entityType, propertyName) as EntityIterableBase, getAll(entityType), store.getEntityTypeId(entityType), ascending)

    override fun sort(entityType: String, propertyName: String, rightOrder: EntityIterable, ascending: Boolean): EntityIterableBase =
            SortIterable(this, findWithPropSortedByValue(entityType, propertyName) as EntityIterableBase, rightOrder as EntityIterableBase, store.getEntityTypeId(entityType), ascending)

    override fun sortLinks(entityType: String, sortedLinks: EntityIterable, isMultiple: Boolean, linkName: String, rightOrder: EntityIterable): EntityIterableBase {
        return IdListIterable(this) { txn ->
            val order = HashMap<EntityId, Int>()
            sortedLinks.forEachIndexed { i, e -> order.putIfAbsent(e.id, i) }
            rightOrder.map { it.id }.sortedBy { id ->
                txn.data(id)?.linkSet(linkName)?.mapNotNull { order[it] }?.minOrNull() ?: Int.MAX_VALUE
            }
        }
    }

    override fun mergeSorted(sorted: List<EntityIterable>, comparator: Comparator<Entity>): EntityIterableBase =
            IdListIterable(this) { sorted.flatten().sortedWith(comparator).map { it.id } }

    override fun toEntityId(representation: String): EntityId = PersistentEntityId.toEntityId(representation)

    override fun getSequence(sequenceName: String): PersistentSequence = store.getSequence(this, sequenceName)
    override fun getSequence(sequenceName: String, initialValue: Long): PersistentSequence = store.getSequence(this, sequenceName, initialValue)

    fun toSet(iterable: Iterable<Entity>): EntityIdSet = EntityIdSet().also { set -> iterable.forEach { set.add(it.id) } }
}

/** Comparison of stored property values, tolerant of the numeric type a caller passes. */
object PropertyValues {
    fun normalize(v: Any?): Any? = when (v) {
        is Int -> v.toLong()
        is Short -> v.toLong()
        is Byte -> v.toLong()
        is Float -> v.toDouble()
        is Enum<*> -> v.name
        else -> v
    }

    fun equal(stored: Any?, value: Any?): Boolean = normalize(stored) == normalize(value)

    @Suppress("UNCHECKED_CAST")
    fun compare(a: Any?, b: Any?): Int {
        val x = normalize(a)
        val y = normalize(b)
        if (x == null || y == null) return if (x == null && y == null) 0 else if (x == null) 1 else -1
        if (x is Number && y is Number) return x.toDouble().compareTo(y.toDouble())
        if (x is String && y is String) return x.compareTo(y, ignoreCase = true).takeIf { it != 0 } ?: x.compareTo(y)
        return (x as Comparable<Any>).compareTo(y)
    }

    fun inRange(stored: Any?, min: Any?, max: Any?): Boolean =
            stored != null && compare(stored, min) >= 0 && compare(stored, max) <= 0
}

/** Common reading and writing of an entity, done in the thread's current transaction. */
abstract class EntityBase : Entity {
    abstract val persistentStore: PersistentEntityStoreImpl
    abstract fun txn(): PersistentStoreTransaction

    override val type: String get() = persistentStore.getEntityType(id.typeId)

    /** The entity's current data; throws if it has been deleted. */
    protected open fun read(): EntityData = txn().data(id) ?: throw EntityRemovedInDatabaseException(type, id)

    protected open fun write(): EntityData = txn().write(id)

    /** The link target ids of the entity as [txn] sees it. */
    protected open fun linkIds(linkNames: Collection<String>, txn: PersistentStoreTransaction): List<EntityId> {
        val data = txn.data(id) ?: throw EntityRemovedInDatabaseException(type, id)
        val result = LinkedHashSet<EntityId>()
        linkNames.forEach { n -> data.linkSet(n).forEach { if (txn.exists(it)) result.add(it) } }
        return result.toList()
    }

    override fun getProperty(propertyName: String): Comparable<*>? = read().props[propertyName]

    override fun setProperty(propertyName: String, value: Comparable<*>): Boolean {
        if (read().props[propertyName] == value) return false
        write().props[propertyName] = value
        return true
    }

    override fun deleteProperty(propertyName: String): Boolean {
        if (read().props[propertyName] == null) return false
        return write().props.remove(propertyName) != null
    }

    override fun getPropertyNames(): List<String> = read().props.keys.toList()

    override fun getBlob(blobName: String): InputStream? = when (val b = read().blobs[blobName]) {
        is ByteArray -> ByteArraySizedInputStream(b)
        is String -> ByteArraySizedInputStream(b.toByteArray(Charsets.UTF_8))
        else -> null
    }

    override fun getBlobSize(blobName: String): Long = when (val b = read().blobs[blobName]) {
        is ByteArray -> b.size.toLong()
        is String -> b.toByteArray(Charsets.UTF_8).size.toLong()
        else -> -1L
    }

    override fun getBlobString(blobName: String): String? = when (val b = read().blobs[blobName]) {
        is ByteArray -> String(b, Charsets.UTF_8)
        is String -> b
        else -> null
    }

    override fun setBlob(blobName: String, blob: InputStream) {
        val bytes = if (blob is ByteArraySizedInputStream) blob.toByteArray() else blob.use { it.readBytes() }
        write().blobs[blobName] = bytes
    }

    override fun setBlob(blobName: String, file: File) = setBlob(blobName, file.inputStream())

    override fun setBlobString(blobName: String, blobString: String): Boolean {
        if (read().blobs[blobName] == blobString) return false
        write().blobs[blobName] = blobString
        return true
    }

    override fun deleteBlob(blobName: String): Boolean {
        if (read().blobs[blobName] == null) return false
        return write().blobs.remove(blobName) != null
    }

    override fun getBlobNames(): List<String> = read().blobs.keys.toList()

    override fun addLink(linkName: String, target: Entity): Boolean = addLink(linkName, target.id)

    override fun addLink(linkName: String, targetId: EntityId): Boolean {
        if (read().linkSet(linkName).contains(targetId)) return false
        return write().links.getOrPut(linkName) { LinkedHashSet() }.add(targetId)
    }

    override fun getLink(linkName: String): Entity? {
        val txn = txn()
        return linkIds(listOf(linkName), txn).firstOrNull()?.let { txn.entity(it) }
    }

    override fun setLink(linkName: String, target: Entity?): Boolean {
        if (target == null) {
            if (read().linkSet(linkName).isEmpty()) return false
            write().links.remove(linkName)
            return true
        }
        return setLink(linkName, target.id)
    }

    override fun setLink(linkName: String, targetId: EntityId): Boolean {
        val current = read().linkSet(linkName)
        if (current.size == 1 && current.contains(targetId)) return false
        write().links[linkName] = linkedSetOf(targetId)
        return true
    }

    override fun getLinks(linkName: String): EntityIterableBase = getLinks(listOf(linkName))

    override fun getLinks(linkNames: Collection<String>): EntityIterableBase {
        val names = linkNames.toList()
        return IdListIterable(txn()) { txn -> linkIds(names, txn) }
    }

    override fun deleteLink(linkName: String, target: Entity): Boolean = deleteLink(linkName, target.id)

    override fun deleteLink(linkName: String, targetId: EntityId): Boolean {
        if (!read().linkSet(linkName).contains(targetId)) return false
        val data = write()
        val set = data.links[linkName] ?: return false
        val removed = set.remove(targetId)
        if (set.isEmpty()) data.links.remove(linkName)
        return removed
    }

    override fun deleteLinks(linkName: String) {
        if (read().linkSet(linkName).isNotEmpty()) write().links.remove(linkName)
    }

    override fun getLinkNames(): List<String> = read().links.filterValues { it.isNotEmpty() }.keys.toList()

    override fun delete(): Boolean = txn().deleteEntity(id)

    override fun equals(other: Any?): Boolean = other is EntityBase && other.id == id && other.persistentStore === persistentStore
    override fun hashCode(): Int = id.hashCode()
    override fun toString(): String = "${persistentStore.getEntityTypes(null).getOrNull(id.typeId) ?: "?"}[$id]"
}

/** An entity of the persistent store, read and written in the calling thread's transaction. */
open class PersistentEntity(override val store: PersistentEntityStoreImpl, id: EntityId) : EntityBase() {
    override val id: PersistentEntityId = id as? PersistentEntityId ?: PersistentEntityId(id)
    override val persistentStore: PersistentEntityStoreImpl get() = store
    override fun txn(): PersistentStoreTransaction = store.andCheckCurrentTransaction
}

class PersistentEntityStoreConfig(private val strategy: ConfigurationStrategy? = null) {
    private val listeners = CopyOnWriteArrayList<ConfigSettingChangeListener>()
    private var managementEnabled = true
    private var cachingDisabled = strategy?.getProperty("exodus.entityStore.cachingDisabled")?.toBoolean() ?: false

    var isCachingDisabled: Boolean
        get() = cachingDisabled
        set(value) {
            if (value == cachingDisabled) return
            val old = cachingDisabled
            listeners.forEach { it.beforeSettingChanged(CACHING_DISABLED, value, HashMap()) }
            cachingDisabled = value
            listeners.forEach { it.afterSettingChanged(CACHING_DISABLED, value, hashMapOf(CACHING_DISABLED to old)) }
        }

    fun setCachingDisabled(disabled: Boolean): PersistentEntityStoreConfig = apply { isCachingDisabled = disabled }

    val isManagementEnabled: Boolean get() = managementEnabled

    fun setManagementEnabled(enabled: Boolean): PersistentEntityStoreConfig = apply { managementEnabled = enabled }

    fun addChangedSettingsListener(listener: ConfigSettingChangeListener) {
        listeners.add(listener)
    }

    fun removeChangedSettingsListener(listener: ConfigSettingChangeListener) {
        listeners.remove(listener)
    }

    companion object {
        const val CACHING_DISABLED = "exodus.entityStore.cachingDisabled"
    }
}

class PersistentEntityStoreStatistics(private val store: PersistentEntityStoreImpl) {
    enum class Type { BLOBS_DISK_USAGE }

    class Item(val total: Long)

    fun getStatisticsItem(type: Type): Item = when (type) {
        /**
         * The figure is computed from blobs held in memory, counting strings at two bytes a char,
         * not from the blob files on disk as in Xodus.
         */
        Type.BLOBS_DISK_USAGE -> Item(store.blobsSize())
    }
}
