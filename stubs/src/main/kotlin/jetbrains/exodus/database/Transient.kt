// Stand-in for the object layer's session types: transient entities, store, session, change descriptions and session listeners.
package jetbrains.exodus.database

import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.EntityStore
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.StoreTransaction
import jetbrains.exodus.query.QueryEngine
import jetbrains.exodus.query.metadata.ModelMetaData

interface TransientEntity : Entity {
    override val store: TransientEntityStore
    val persistentEntity: Entity
    val isNew: Boolean
    val isSaved: Boolean
    val isRemoved: Boolean
    val isReadonly: Boolean
    val isWrapper: Boolean
    fun hasChanges(): Boolean
    fun hasChanges(property: String): Boolean
    fun hasChangesExcepting(properties: Array<String>): Boolean
    fun getAddedLinks(name: String): EntityIterable
    fun getRemovedLinks(name: String): EntityIterable
    fun getAddedLinks(linkNames: Set<String>): EntityIterable
    fun getRemovedLinks(linkNames: Set<String>): EntityIterable
    val debugPresentation: String
}

interface TransientEntityStore : EntityStore {
    val persistentStore: PersistentEntityStore
    val modelMetaData: ModelMetaData?
    val queryEngine: QueryEngine
    val threadSession: TransientStoreSession?
    val changesMultiplexer: ITransientChangesMultiplexer?
    fun beginSession(): TransientStoreSession
    fun beginReadonlySession(): TransientStoreSession
    fun resumeSession(session: TransientStoreSession?)
    fun suspendThreadSession(): TransientStoreSession?
    fun <T> transactional(readonly: Boolean = false, isNew: Boolean = false, block: (TransientStoreSession) -> T): T
    fun addListener(listener: TransientStoreSessionListener)
    fun addListener(listener: TransientStoreSessionListener, priority: Int)
    fun removeListener(listener: TransientStoreSessionListener)
    fun getCachedEnumValue(className: String, propName: String): Entity?
    fun deleteEntityTypeRefactoring(entityTypeName: String)
    fun deleteEntityRefactoring(entity: Entity)
    fun deleteLinkRefactoring(entity: Entity, linkName: String)
}

interface TransientStoreSession : StoreTransaction {
    override val store: TransientEntityStore
    val persistentTransaction: PersistentStoreTransaction
    val transientChangesTracker: TransientChangesTracker
    val isOpened: Boolean
    val isCommitted: Boolean
    val isAborted: Boolean
    fun hasChanges(): Boolean
    fun newEntity(persistentEntity: Entity): TransientEntity
    fun newLocalCopy(entity: TransientEntity): TransientEntity
    fun createPersistentEntityIterableWrapper(wrappedIterable: EntityIterable): EntityIterable
    fun addressEntity(id: EntityId): Entity? = try { getEntity(id) } catch (e: RuntimeException) { null }
}

enum class EntityChangeType { ADD, UPDATE, REMOVE }

/** Added and removed targets of one link of one entity. */
class LinkChange(val linkName: String) {
    private val added = LinkedHashSet<TransientEntity>()
    private val removed = LinkedHashSet<TransientEntity>()
    private val deleted = LinkedHashSet<TransientEntity>()

    val addedEntities: Set<TransientEntity> get() = added
    val removedEntities: Set<TransientEntity> get() = removed
    val deletedEntities: Set<TransientEntity> get() = deleted
    val addedEntitiesSize: Int get() = added.size
    val removedEntitiesSize: Int get() = removed.size
    val deletedEntitiesSize: Int get() = deleted.size

    val changeType: LinkChangeType
        get() = when {
            added.isNotEmpty() && (removed.isNotEmpty() || deleted.isNotEmpty()) -> LinkChangeType.ADD_AND_REMOVE
            added.isNotEmpty() -> LinkChangeType.ADD
            else -> LinkChangeType.REMOVE
        }

    fun addAdded(e: TransientEntity) {
        if (!removed.remove(e)) added.add(e)
    }

    fun addRemoved(e: TransientEntity) {
        if (!added.remove(e)) removed.add(e)
    }

    fun addDeleted(e: TransientEntity) {
        added.remove(e)
        deleted.add(e)
    }

    override fun toString() = "$linkName: +$added -$removed"
}

enum class LinkChangeType { ADD, REMOVE, ADD_AND_REMOVE }

/**
 * One changed entity: the live entity, a snapshot of its state before the change, and the names of
 * the changed properties and links.
 */
class TransientEntityChange(
        val changesTracker: TransientChangesTracker?,
        @get:JvmName("transientEntityValue") val transientEntity: TransientEntity,
        val changedProperties: Set<String>?,
        val changedLinksDetailed: Map<String, LinkChange>?,
        val changeType: EntityChangeType
) {
    private var snapshot: TransientEntity? = null

    @get:JvmName("snapshotEntityValue")
    val snapshotEntity: TransientEntity
        get() = snapshot ?: changesTracker?.getSnapshotEntity(transientEntity)?.also { snapshot = it } ?: transientEntity

    fun getTransientEntity(): TransientEntity = transientEntity
    fun getSnapshotEntity(): TransientEntity = snapshotEntity

    override fun toString() = "$changeType $transientEntity $changedProperties ${changedLinksDetailed?.keys}"
}

interface TransientChangesTracker {
    val changesDescription: Set<TransientEntityChange>
    val changesDescriptionCount: Int
    val changedEntities: Set<TransientEntity>
    val removedEntities: Set<TransientEntity>
    val affectedEntityTypes: Set<String>
    fun getChangeDescription(e: TransientEntity): TransientEntityChange?
    fun getChangedLinksDetailed(e: TransientEntity): Map<String, LinkChange>?
    fun getChangedProperties(e: TransientEntity): Set<String>?
    fun getSnapshotEntity(e: TransientEntity): TransientEntity
}

interface TransientStoreSessionListener {
    /** After the changes reached the store, still in the session. */
    fun flushed(session: TransientStoreSession, changedEntities: Set<TransientEntityChange>) {}

    /** Before the changes are checked against the model's constraints. */
    fun beforeFlushBeforeConstraints(session: TransientStoreSession, changedEntities: Set<TransientEntityChange>) {}

    /** After the constraints passed, before the changes reach the store. */
    fun beforeFlushAfterConstraints(session: TransientStoreSession, changedEntities: Set<TransientEntityChange>) {}

    fun afterConstraintsFail(session: TransientStoreSession, exceptions: MutableSet<DataIntegrityViolationException>) {}
}

/** Dispatches the changes of a flush to the listeners of the changed entity types. */
interface ITransientChangesMultiplexer : TransientStoreSessionListener {
    fun addListener(entityType: String, listener: IEntityListener)
    fun removeListener(entityType: String, listener: IEntityListener)
}

/** A listener of the changes of one entity type, one callback per phase and kind of change. */
interface IEntityListener {
    fun addedSyncBeforeConstraints(change: TransientEntityChange) {}
    fun updatedSyncBeforeConstraints(change: TransientEntityChange) {}
    fun removedSyncBeforeConstraints(change: TransientEntityChange) {}
    fun addedSyncAfterConstraints(change: TransientEntityChange) {}
    fun updatedSyncAfterConstraints(change: TransientEntityChange) {}
    fun removedSyncAfterConstraints(change: TransientEntityChange) {}
    fun addedSync(change: TransientEntityChange) {}
    fun updatedSync(change: TransientEntityChange) {}
    fun removedSync(change: TransientEntityChange) {}
    fun addedAsync(change: TransientEntityChange) {}
    fun updatedAsync(change: TransientEntityChange) {}
    fun removedAsync(change: TransientEntityChange) {}
}
