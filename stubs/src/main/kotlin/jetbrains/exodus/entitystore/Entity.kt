// Stand-in for the entity database's entity, id, iterable, transaction and store interfaces.
package jetbrains.exodus.entitystore

import java.io.File
import java.io.InputStream

interface EntityId : Comparable<EntityId> {
    val typeId: Int
    val localId: Long
}

class PersistentEntityId(override val typeId: Int, override val localId: Long) : EntityId {
    constructor(typeId: Int, localId: Int) : this(typeId, localId.toLong())
    constructor(id: EntityId) : this(id.typeId, id.localId)

    override fun compareTo(other: EntityId): Int =
            if (typeId != other.typeId) typeId.compareTo(other.typeId) else localId.compareTo(other.localId)

    override fun equals(other: Any?) = other is EntityId && other.typeId == typeId && other.localId == localId
    override fun hashCode() = typeId * 31 + localId.hashCode()
    override fun toString() = "$typeId-$localId"

    companion object {
        @JvmField
        val EMPTY_ID = PersistentEntityId(-1, -1L)

        @JvmStatic
        fun toEntityId(representation: String): PersistentEntityId {
            val dash = representation.indexOf('-')
            if (dash < 1) throw IllegalArgumentException("Invalid entity id: $representation")
            try {
                return PersistentEntityId(representation.substring(0, dash).toInt(), representation.substring(dash + 1).toLong())
            } catch (e: NumberFormatException) {
                throw IllegalArgumentException("Invalid entity id: $representation", e)
            }
        }
    }
}

interface Entity : Comparable<Entity> {
    val store: EntityStore
    val id: EntityId
    val type: String
    fun toIdString(): String = id.toString()

    fun getProperty(propertyName: String): Comparable<*>?
    fun setProperty(propertyName: String, value: Comparable<*>): Boolean
    fun deleteProperty(propertyName: String): Boolean
    fun getPropertyNames(): List<String>

    fun getBlob(blobName: String): InputStream?
    fun getBlobSize(blobName: String): Long
    fun getBlobString(blobName: String): String?
    fun setBlob(blobName: String, blob: InputStream)
    fun setBlob(blobName: String, file: File)
    fun setBlobString(blobName: String, blobString: String): Boolean
    fun deleteBlob(blobName: String): Boolean
    fun getBlobNames(): List<String>

    fun addLink(linkName: String, target: Entity): Boolean
    fun addLink(linkName: String, targetId: EntityId): Boolean
    fun getLink(linkName: String): Entity?
    fun setLink(linkName: String, target: Entity?): Boolean
    fun setLink(linkName: String, targetId: EntityId): Boolean
    fun getLinks(linkName: String): EntityIterable
    fun getLinks(linkNames: Collection<String>): EntityIterable
    fun deleteLink(linkName: String, target: Entity): Boolean
    fun deleteLink(linkName: String, targetId: EntityId): Boolean
    fun deleteLinks(linkName: String)
    fun getLinkNames(): List<String>

    fun delete(): Boolean

    override fun compareTo(other: Entity): Int = id.compareTo(other.id)
}

interface EntityIterator : Iterator<Entity> {
    fun nextId(): EntityId?
    fun skip(number: Int): Boolean {
        var n = number
        while (n-- > 0 && hasNext()) next()
        return hasNext()
    }
    fun shouldBeDisposed(): Boolean = false
    fun dispose(): Boolean = true
}

interface EntityIterable : Iterable<Entity> {
    override fun iterator(): EntityIterator
    val transaction: StoreTransaction
    val isEmpty: Boolean
    fun size(): Long
    fun count(): Long
    fun getRoughCount(): Long
    fun getRoughSize(): Long
    fun indexOf(entity: Entity): Int
    fun contains(entity: Entity): Boolean
    fun intersect(right: EntityIterable): EntityIterable
    fun intersectSavingOrder(right: EntityIterable): EntityIterable
    fun union(right: EntityIterable): EntityIterable
    fun minus(right: EntityIterable): EntityIterable
    fun concat(right: EntityIterable): EntityIterable
    fun skip(number: Int): EntityIterable
    fun take(number: Int): EntityIterable
    fun distinct(): EntityIterable
    fun selectDistinct(linkName: String): EntityIterable
    fun selectManyDistinct(linkName: String): EntityIterable
    fun getFirst(): Entity?
    fun getLast(): Entity?
    fun reverse(): EntityIterable
    fun isSortResult(): Boolean
    fun asSortResult(): EntityIterable
    fun unwrap(): EntityIterable = this
}

interface EntityStore {
    val name: String
    val location: String
    fun beginTransaction(): StoreTransaction
    fun beginReadonlyTransaction(): StoreTransaction
    fun beginExclusiveTransaction(): StoreTransaction
    val currentTransaction: StoreTransaction?
    fun close()
}

interface StoreTransaction {
    val store: EntityStore
    val isIdempotent: Boolean
    val isReadonly: Boolean
    val isFinished: Boolean
    fun commit(): Boolean
    fun abort()
    fun flush(): Boolean
    fun revert()
    /**
     * In this stub a transaction returns itself as its snapshot by default. Xodus's persistent
     * transaction instead returns a separate read-only transaction that keeps the state it had
     * when taken.
     */
    fun getSnapshot(): StoreTransaction = this
    fun newEntity(entityType: String): Entity
    fun saveEntity(entity: Entity) {}
    fun getEntity(id: EntityId): Entity
    fun getEntityTypes(): List<String>
    fun getAll(entityType: String): EntityIterable
    fun getSingletonIterable(entity: Entity): EntityIterable
    fun find(entityType: String, propertyName: String, value: Comparable<*>): EntityIterable
    fun find(entityType: String, propertyName: String, minValue: Comparable<*>, maxValue: Comparable<*>): EntityIterable
    fun findContaining(entityType: String, propertyName: String, value: String, ignoreCase: Boolean): EntityIterable
    fun findStartingWith(entityType: String, propertyName: String, value: String): EntityIterable
    fun findIds(entityType: String, minValue: Long, maxValue: Long): EntityIterable
    fun findWithProp(entityType: String, propertyName: String): EntityIterable
    fun findWithPropSortedByValue(entityType: String, propertyName: String): EntityIterable
    fun findWithBlob(entityType: String, blobName: String): EntityIterable
    fun findLinks(entityType: String, entity: Entity, linkName: String): EntityIterable
    fun findLinks(entityType: String, entities: EntityIterable, linkName: String): EntityIterable
    fun findWithLinks(entityType: String, linkName: String): EntityIterable
    fun sort(entityType: String, propertyName: String, ascending: Boolean): EntityIterable
    fun sort(entityType: String, propertyName: String, rightOrder: EntityIterable, ascending: Boolean): EntityIterable
    fun sortLinks(entityType: String, sortedLinks: EntityIterable, isMultiple: Boolean, linkName: String, rightOrder: EntityIterable): EntityIterable
    fun mergeSorted(sorted: List<EntityIterable>, comparator: Comparator<Entity>): EntityIterable
    fun toEntityId(representation: String): EntityId
    fun getSequence(sequenceName: String): Sequence
    fun getSequence(sequenceName: String, initialValue: Long): Sequence
    var queryCancellingPolicy: QueryCancellingPolicy?
}

fun interface StoreTransactionalExecutable {
    fun execute(txn: StoreTransaction)
}

fun interface StoreTransactionalComputable<T> {
    fun compute(txn: StoreTransaction): T
}

interface Sequence {
    fun increment(): Long
    fun get(): Long
    fun set(l: Long)
}

interface QueryCancellingPolicy {
    fun needToCancel(): Boolean
    fun doCancel()
}

/** A cached object kept with a transaction and told of the transaction's changes. */
interface Updatable {
    fun beginUpdate(txn: PersistentStoreTransaction) {}
    fun isMutated(): Boolean = false
    fun endUpdate(txn: PersistentStoreTransaction) {}
}

open class EntityStoreException : RuntimeException {
    constructor() : super()
    constructor(message: String?) : super(message)
    constructor(cause: Throwable) : super(cause)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}

open class EntityRemovedInDatabaseException(val entityType: String?, val entityId: EntityId?) :
        EntityStoreException("$entityType was removed: $entityId") {
    constructor(entityType: String) : this(entityType, null)
}
