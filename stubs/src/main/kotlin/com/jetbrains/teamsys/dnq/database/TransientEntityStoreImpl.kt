// Stand-in for the object layer's store, sessions and entities: a session per transaction, whose flush runs the hooks, checks the constraints, applies the changes and tells the listeners.
package com.jetbrains.teamsys.dnq.database

import jetbrains.exodus.database.EntityChangeType
import jetbrains.exodus.database.ITransientChangesMultiplexer
import jetbrains.exodus.database.LinkChange
import jetbrains.exodus.database.TransientChangesTracker
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.database.TransientStoreSessionListener
import jetbrains.exodus.database.exceptions.CantRemoveEntityException
import jetbrains.exodus.database.exceptions.CardinalityViolationException
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityBase
import jetbrains.exodus.entitystore.EntityData
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.entitystore.EntityStoreException
import jetbrains.exodus.entitystore.PersistentEntity
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.QueryCancellingPolicy
import jetbrains.exodus.entitystore.Sequence
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.IdListIterable
import jetbrains.exodus.query.QueryEngine
import jetbrains.exodus.query.metadata.AssociationEndType
import jetbrains.exodus.query.metadata.ModelMetaData
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import jetbrains.teamsys.dnq.runtime.queries.TransientQueryEngine
import kotlinx.dnq.XdEntityLifecycle
import java.util.concurrent.CopyOnWriteArrayList

/** What the model adds to a flush and a delete: entity hooks and the property constraints. */
interface EntityLifecycle {
    /** Calls the flush hooks of the changed entities not in [done], and adds them to it. */
    fun beforeFlush(session: TransientSessionImpl, done: MutableSet<EntityId>)

    /** Called before an entity is deleted, before its links are followed. */
    fun beforeDelete(entity: TransientEntity)

    /** The broken property constraints of the changed entities. */
    fun checkConstraints(session: TransientSessionImpl, changes: Set<TransientEntityChange>): Set<DataIntegrityViolationException>

    /** Makes sure the model metadata holds the registered entity types. */
    fun initMetaData(modelMetaData: ModelMetaDataImpl) {}
}

open class TransientEntityStoreImpl : TransientEntityStore {
    private var persistent: PersistentEntityStore? = null
    private val threadSessions = ThreadLocal<TransientSessionImpl?>()
    private val listeners = CopyOnWriteArrayList<Pair<Int, TransientStoreSessionListener>>()
    private var engine: QueryEngine? = null
    private var multiplexer: ITransientChangesMultiplexer? = null

    var lifecycle: EntityLifecycle = XdEntityLifecycle

    override var persistentStore: PersistentEntityStore
        get() = persistent ?: throw IllegalStateException("The persistent store is not set")
        set(value) {
            persistent = value
            (value as? PersistentEntityStoreImpl)?.transientStore = this
            current = this
        }

    override var modelMetaData: ModelMetaData? = null
        get() {
            val md = field ?: ModelMetaDataImpl().also { field = it }
            (md as? ModelMetaDataImpl)?.let { lifecycle.initMetaData(it) }
            return md
        }

    override var changesMultiplexer: ITransientChangesMultiplexer?
        get() = multiplexer
        set(value) {
            multiplexer?.let { old -> listeners.removeIf { it.second === old } }
            multiplexer = value
            value?.let { addListener(it, Int.MIN_VALUE) }
        }

    override var queryEngine: QueryEngine
        get() = engine ?: TransientQueryEngine(modelMetaData, persistentStore).also { it.entityStore = this; engine = it }
        set(value) {
            engine = value
        }

    override val name: String get() = persistentStore.name
    override val location: String get() = persistentStore.location

    override val threadSession: TransientSessionImpl? get() = threadSessions.get()?.takeIf { it.isOpened }

    val threadSessionOrThrow: TransientSessionImpl get() = threadSession ?: throw IllegalStateException("There's no current session to work with.")

    override val currentTransaction: TransientStoreSession? get() = threadSession

    internal fun setThreadSession(session: TransientSessionImpl?) = if (session == null) threadSessions.remove() else threadSessions.set(session)

    internal fun rawThreadSession(): TransientSessionImpl? = threadSessions.get()

    /** The persistent transaction entities of this store are read in on the calling thread. */
    fun currentPersistentTransaction(): PersistentStoreTransaction =
            threadSession?.persistentTransaction
                    ?: (persistentStore as PersistentEntityStoreImpl).currentTransaction
                    ?: throw IllegalStateException("There's no current session to work with.")

    override fun beginSession(): TransientSessionImpl = TransientSessionImpl(this, false)
    override fun beginReadonlySession(): TransientSessionImpl = TransientSessionImpl(this, true)
    override fun beginTransaction(): TransientSessionImpl = beginSession()
    override fun beginReadonlyTransaction(): TransientSessionImpl = beginReadonlySession()
    /**
     * In this stub, an exclusive transaction is an ordinary read-write session that other
     * transactions can run beside. The real store begins an exclusive persistent transaction
     * instead.
     */
    override fun beginExclusiveTransaction(): TransientSessionImpl = beginSession()

    override fun resumeSession(session: TransientStoreSession?) {
        val s = session as? TransientSessionImpl
        setThreadSession(s)
        s?.persistentTransaction?.makeCurrent()
    }

    override fun suspendThreadSession(): TransientStoreSession? {
        val s = threadSession
        setThreadSession(null)
        (persistentStore as? PersistentEntityStoreImpl)?.let { if (s != null && it.currentTransaction === s.persistentTransaction) it.setCurrent(null) }
        return s
    }

    override fun <T> transactional(readonly: Boolean, isNew: Boolean, block: (TransientStoreSession) -> T): T {
        val existing = threadSession
        if (existing != null && !isNew) return block(existing)
        val session = if (readonly) beginReadonlySession() else beginSession()
        try {
            val result = block(session)
            if (session.isOpened) session.commit()
            return result
        } finally {
            if (session.isOpened) session.abort()
        }
    }

    override fun addListener(listener: TransientStoreSessionListener) = addListener(listener, 0)

    override fun addListener(listener: TransientStoreSessionListener, priority: Int) {
        if (listeners.any { it.second === listener }) return
        listeners.add(priority to listener)
        val sorted = listeners.sortedByDescending { it.first }
        listeners.clear()
        listeners.addAll(sorted)
    }

    override fun removeListener(listener: TransientStoreSessionListener) {
        listeners.removeIf { it.second === listener }
    }

    internal fun sessionListeners(): List<TransientStoreSessionListener> = listeners.map { it.second }

    /**
     * In this stub, every enum lookup gives null and no enum entity is ever cached. The real store
     * returns the enum value it keeps in its cache for that class and property.
     */
    override fun getCachedEnumValue(className: String, propName: String): Entity? = null

    override fun deleteEntityTypeRefactoring(entityTypeName: String) {
        val txn = currentPersistentTransaction()
        txn.idsOfType(entityTypeName).forEach { txn.deleteEntity(it) }
    }

    override fun deleteEntityRefactoring(entity: Entity) {
        currentPersistentTransaction().deleteEntity(entity.id)
    }

    override fun deleteLinkRefactoring(entity: Entity, linkName: String) {
        currentPersistentTransaction().write(entity.id).links.remove(linkName)
    }

    override fun close() {
        persistent?.close()
    }

    companion object {
        /** The store wired last; the one a model and its entity types work with. */
        @Volatile
        @JvmStatic
        var current: TransientEntityStoreImpl? = null
            internal set
    }
}

/** What changed in one entity: the names of changed properties and blobs, and added and removed link targets. */
class EntityChanges(val original: EntityData?, val current: EntityData?) {
    val changedProperties: Set<String>
    val addedLinks: Map<String, Set<EntityId>>
    val removedLinks: Map<String, Set<EntityId>>

    init {
        val props = LinkedHashSet<String>()
        val o = original ?: EntityData()
        val c = current ?: EntityData()
        (o.props.keys + c.props.keys).forEach { if (o.props[it] != c.props[it]) props.add(it) }
        (o.blobs.keys + c.blobs.keys).forEach { if (!blobEquals(o.blobs[it], c.blobs[it])) props.add(it) }
        changedProperties = props
        val added = LinkedHashMap<String, Set<EntityId>>()
        val removed = LinkedHashMap<String, Set<EntityId>>()
        (o.links.keys + c.links.keys).forEach { name ->
            val before = o.linkSet(name)
            val after = c.linkSet(name)
            (after - before).takeIf { it.isNotEmpty() }?.let { added[name] = it }
            (before - after).takeIf { it.isNotEmpty() }?.let { removed[name] = it }
        }
        addedLinks = added
        removedLinks = removed
    }

    private fun blobEquals(a: Any?, b: Any?): Boolean = when {
        a is ByteArray && b is ByteArray -> a.contentEquals(b)
        else -> a == b
    }

    val changedLinks: Set<String> get() = addedLinks.keys + removedLinks.keys
    val isEmpty: Boolean get() = original != null && current != null && changedProperties.isEmpty() && addedLinks.isEmpty() && removedLinks.isEmpty()

    /** Whether the property, blob or link changed; for a new entity, whether it was set. */
    fun hasChanges(name: String): Boolean = name in changedProperties || name in addedLinks || name in removedLinks
}

class TransientSessionImpl(override val store: TransientEntityStoreImpl, private val readonly: Boolean) : TransientStoreSession {
    private val previous: TransientSessionImpl? = store.threadSession
    private val pstore = store.persistentStore as PersistentEntityStoreImpl
    override val persistentTransaction: PersistentStoreTransaction =
            (if (readonly) pstore.beginReadonlyTransaction() else pstore.beginTransaction()).also { txn ->
                txn.entityFactory = { id -> TransientEntityImpl(id, store) }
            }

    private enum class State { OPEN, COMMITTED, ABORTED }

    private var state = State.OPEN
    private var flushedChanges: Map<EntityId, EntityChanges>? = null
    private val deleting = HashSet<EntityId>()

    init {
        store.setThreadSession(this)
    }

    override val isOpened: Boolean get() = state == State.OPEN
    override val isCommitted: Boolean get() = state == State.COMMITTED
    override val isAborted: Boolean get() = state == State.ABORTED
    override val isFinished: Boolean get() = state != State.OPEN
    override val isIdempotent: Boolean get() = !hasChanges()
    override val isReadonly: Boolean get() = readonly

    private fun checkOpen() {
        if (state != State.OPEN) throw IllegalStateException("Session is not opened")
    }

    /** The changes of the entity since the last flush; during the flushed listeners, the changes of that flush. */
    fun changesOf(id: EntityId): EntityChanges? {
        if (persistentTransaction.isTouched(id)) {
            val c = EntityChanges(persistentTransaction.original(id), persistentTransaction.data(id))
            if (!c.isEmpty && !(c.original == null && c.current == null)) return c
        }
        return flushedChanges?.get(id)
    }

    override fun hasChanges(): Boolean = persistentTransaction.changedIds.any { changesOf(it) != null }

    override val transientChangesTracker: TransientChangesTrackerImpl get() = TransientChangesTrackerImpl(this)

    // --- entities

    fun entity(id: EntityId): TransientEntityImpl = TransientEntityImpl(id, store)

    override fun newEntity(entityType: String): TransientEntityImpl {
        checkOpen()
        return entity(persistentTransaction.createEntity(entityType))
    }

    override fun newEntity(persistentEntity: Entity): TransientEntity = entity(persistentEntity.id)

    override fun newLocalCopy(entity: TransientEntity): TransientEntity = entity(entity.id)

    override fun getEntity(id: EntityId): TransientEntityImpl {
        if (!persistentTransaction.exists(id)) throw EntityRemovedInDatabaseException(
                pstore.getEntityTypes(persistentTransaction).getOrNull(id.typeId) ?: "?", id)
        return entity(id)
    }

    override fun toEntityId(representation: String): EntityId = PersistentEntityId.toEntityId(representation)

    override fun createPersistentEntityIterableWrapper(wrappedIterable: EntityIterable): EntityIterable =
            PersistentEntityIterableWrapper(persistentTransaction, wrappedIterable as? EntityIterableBase ?: EntityIterableBase.of(wrappedIterable))

    /**
     * Deletes the entity with what the model says of its links: targets of cascading links and
     * aggregated children are deleted too, the other side of two-way links is cleared, and links
     * of other entities to it are cleared or cascade as their ends say. Links that neither clear
     * nor cascade are left, and the flush reports them.
     */
    fun deleteEntity(entity: TransientEntity): Boolean {
        checkOpen()
        val id = entity.id
        if (!persistentTransaction.exists(id) || !deleting.add(id)) return false
        try {
            store.lifecycle.beforeDelete(entity)
            val md = store.modelMetaData as? ModelMetaDataImpl
            val emd = md?.getEntityMetaData(entity.type)
            val data = persistentTransaction.data(id) ?: return false
            if (emd != null) {
                val ends = emd.thisAndSuperTypes.flatMap { md.getEntityMetaData(it)?.associationEndsMetaData ?: emptyList() }
                ends.forEach { end ->
                    val targets = data.linkSet(end.name).filter { persistentTransaction.exists(it) }
                    targets.forEach { targetId ->
                        when {
                            end.cascadeDelete || end.associationEndType == AssociationEndType.ParentEnd -> deleteEntity(entity(targetId))
                            end.oppositeEndName != null -> {
                                if (persistentTransaction.exists(targetId)) entity(targetId).deleteLink(end.oppositeEndName, id)
                            }
                        }
                    }
                }
            }
            persistentTransaction.deleteEntity(id)
            if (md != null) {
                md.endsTargeting(entity.type).forEach { (ownerMd, end) ->
                    (listOf(ownerMd.type) + ownerMd.allSubTypes).distinct().forEach { ownerType ->
                        persistentTransaction.idsOfType(ownerType).forEach { ownerId ->
                            val owner = persistentTransaction.data(ownerId)
                            if (owner != null && id in owner.linkSet(end.name)) {
                                when {
                                    end.targetCascadeDelete -> deleteEntity(entity(ownerId))
                                    end.targetClearOnDelete || end.oppositeEndName != null || end.associationEndType == AssociationEndType.ChildEnd ->
                                        entity(ownerId).deleteLink(end.name, id)
                                }
                            }
                        }
                    }
                }
            }
            return true
        } finally {
            deleting.remove(id)
        }
    }

    // --- flush

    override fun flush(): Boolean {
        checkOpen()
        val listeners = store.sessionListeners()
        val done = HashSet<EntityId>()
        store.lifecycle.beforeFlush(this, done)
        var changes = transientChangesTracker.changesDescription
        if (changes.isEmpty()) {
            persistentTransaction.revert()
            return true
        }
        listeners.forEach { it.beforeFlushBeforeConstraints(this, changes) }
        store.lifecycle.beforeFlush(this, done)
        changes = transientChangesTracker.changesDescription
        val errors = LinkedHashSet<DataIntegrityViolationException>()
        errors.addAll(checkLinks(changes))
        errors.addAll(store.lifecycle.checkConstraints(this, changes))
        if (errors.isNotEmpty()) {
            listeners.forEach { it.afterConstraintsFail(this, errors) }
            throw ConstraintsValidationException(errors)
        }
        listeners.forEach { it.beforeFlushAfterConstraints(this, changes) }
        val flushed = changes.associate { c -> c.transientEntity.id to changesOf(c.transientEntity.id) }
        persistentTransaction.flush()
        flushedChanges = flushed.filterValues { it != null }.mapValues { it.value!! }
        try {
            listeners.forEach { it.flushed(this, changes) }
        } finally {
            flushedChanges = null
        }
        return true
    }

    /** Required links of changed entities, and links of live entities to deleted ones that nothing cleared. */
    private fun checkLinks(changes: Set<TransientEntityChange>): List<DataIntegrityViolationException> {
        val md = store.modelMetaData as? ModelMetaDataImpl ?: return emptyList()
        val errors = ArrayList<DataIntegrityViolationException>()
        changes.forEach { change ->
            val e = change.transientEntity
            val emd = md.getEntityMetaData(e.type) ?: return@forEach
            if (change.changeType == EntityChangeType.REMOVE) {
                md.endsTargeting(e.type).forEach { (ownerMd, end) ->
                    (listOf(ownerMd.type) + ownerMd.allSubTypes).distinct().forEach { ownerType ->
                        persistentTransaction.idsOfType(ownerType).forEach { ownerId ->
                            if (e.id in (persistentTransaction.data(ownerId)?.linkSet(end.name) ?: emptySet())) {
                                val owner = entity(ownerId)
                                errors.add(CantRemoveEntityException(e, "Could not delete ${e.type} [${e.id}], because it is referenced as [${end.name}] by ${owner.type} [${ownerId}]",
                                        owner.toString(), listOf(end.name)))
                            }
                        }
                    }
                }
                return@forEach
            }
            val data = persistentTransaction.data(e.id) ?: return@forEach
            emd.thisAndSuperTypes.flatMap { md.getEntityMetaData(it)?.associationEndsMetaData ?: emptyList() }.forEach { end ->
                val count = data.linkSet(end.name).count { persistentTransaction.exists(it) }
                if (end.cardinality.isRequired && count == 0) {
                    errors.add(CardinalityViolationException("Association [${end.name}] of [${e.type}] should not be empty", e, end.name))
                } else if (!end.cardinality.isMultiple && count > 1) {
                    errors.add(CardinalityViolationException("Association [${end.name}] of [${e.type}] holds more than one entity", e, end.name))
                }
            }
        }
        return errors
    }

    override fun commit(): Boolean {
        checkOpen()
        try {
            var rounds = 0
            do {
                flush()
            } while (hasChanges() && ++rounds < 10)
            persistentTransaction.commit()
            state = State.COMMITTED
            return true
        } finally {
            if (state == State.OPEN) abort()
            release()
        }
    }

    override fun abort() {
        if (state != State.OPEN) return
        persistentTransaction.abort()
        state = State.ABORTED
        release()
    }

    private fun release() {
        if (store.rawThreadSession() === this) store.setThreadSession(previous?.takeIf { it.isOpened })
    }

    override fun revert() {
        checkOpen()
        persistentTransaction.revert()
    }

    // --- store transaction

    override fun getEntityTypes(): List<String> = persistentTransaction.getEntityTypes()
    override fun getAll(entityType: String) = persistentTransaction.getAll(entityType)
    override fun getSingletonIterable(entity: Entity) = persistentTransaction.getSingletonIterable(entity)
    override fun find(entityType: String, propertyName: String, value: Comparable<*>) = persistentTransaction.find(entityType, propertyName, value)
    override fun find(entityType: String, propertyName: String, minValue: Comparable<*>, maxValue: Comparable<*>) =
            persistentTransaction.find(entityType, propertyName, minValue, maxValue)
    override fun findContaining(entityType: String, propertyName: String, value: String, ignoreCase: Boolean) =
            persistentTransaction.findContaining(entityType, propertyName, value, ignoreCase)
    override fun findStartingWith(entityType: String, propertyName: String, value: String) = persistentTransaction.findStartingWith(entityType, propertyName, value)
    override fun findIds(entityType: String, minValue: Long, maxValue: Long) = persistentTransaction.findIds(entityType, minValue, maxValue)
    override fun findWithProp(entityType: String, propertyName: String) = persistentTransaction.findWithProp(entityType, propertyName)
    override fun findWithPropSortedByValue(entityType: String, propertyName: String) = persistentTransaction.findWithPropSortedByValue(entityType, propertyName)
    override fun findWithBlob(entityType: String, blobName: String) = persistentTransaction.findWithBlob(entityType, blobName)
    override fun findLinks(entityType: String, entity: Entity, linkName: String) = persistentTransaction.findLinks(entityType, entity, linkName)
    override fun findLinks(entityType: String, entities: EntityIterable, linkName: String) = persistentTransaction.findLinks(entityType, entities, linkName)
    override fun findWithLinks(entityType: String, linkName: String) = persistentTransaction.findWithLinks(entityType, linkName)
    override fun sort(entityType: String, propertyName: String, ascending: Boolean) = persistentTransaction.sort(entityType, propertyName, ascending)
    override fun sort(entityType: String, propertyName: String, rightOrder: EntityIterable, ascending: Boolean) =
            persistentTransaction.sort(entityType, propertyName, rightOrder, ascending)
    override fun sortLinks(entityType: String, sortedLinks: EntityIterable, isMultiple: Boolean, linkName: String, rightOrder: EntityIterable) =
            persistentTransaction.sortLinks(entityType, sortedLinks, isMultiple, linkName, rightOrder)
    override fun mergeSorted(sorted: List<EntityIterable>, comparator: Comparator<Entity>) = persistentTransaction.mergeSorted(sorted, comparator)
    override fun getSequence(sequenceName: String): Sequence = persistentTransaction.getSequence(sequenceName)
    override fun getSequence(sequenceName: String, initialValue: Long): Sequence = persistentTransaction.getSequence(sequenceName, initialValue)
    override var queryCancellingPolicy: QueryCancellingPolicy?
        get() = persistentTransaction.queryCancellingPolicy
        set(value) {
            persistentTransaction.queryCancellingPolicy = value
        }

    override fun toString() = "session ${System.identityHashCode(this)} ($state)"
}

/** A persistent iterable as seen from a session. */
class PersistentEntityIterableWrapper(txn: PersistentStoreTransaction, private val wrapped: EntityIterableBase) : EntityIterableBase(txn) {
    override val source: EntityIterableBase get() = wrapped.source
    override fun ids(txn: PersistentStoreTransaction): List<EntityId> = wrapped.ids(txn)
}

/** The changes of a session since its last flush, described per entity. */
class TransientChangesTrackerImpl(private val session: TransientSessionImpl) : TransientChangesTracker {
    private val txn get() = session.persistentTransaction

    fun changesOf(id: EntityId): EntityChanges? = session.changesOf(id)

    private fun describe(id: EntityId): TransientEntityChange? {
        val original = txn.original(id)
        val current = txn.data(id)
        if (original == null && current == null) return null
        val c = EntityChanges(original, current)
        if (c.isEmpty) return null
        val type = when {
            original == null -> EntityChangeType.ADD
            current == null -> EntityChangeType.REMOVE
            else -> EntityChangeType.UPDATE
        }
        val links = LinkedHashMap<String, LinkChange>()
        c.addedLinks.forEach { (name, ids) -> ids.forEach { links.getOrPut(name) { LinkChange(name) }.addAdded(session.entity(it)) } }
        c.removedLinks.forEach { (name, ids) ->
            ids.forEach {
                val lc = links.getOrPut(name) { LinkChange(name) }
                if (txn.exists(it)) lc.addRemoved(session.entity(it)) else lc.addDeleted(session.entity(it))
            }
        }
        return TransientEntityChange(this, session.entity(id), c.changedProperties, links, type).also {
            snapshots[id] = ReadonlyTransientEntityImpl(id, session.store, if (type == EntityChangeType.ADD) current else original, c)
        }
    }

    private val snapshots = HashMap<EntityId, ReadonlyTransientEntityImpl>()

    override val changesDescription: Set<TransientEntityChange> by lazy { txn.changedIds.toList().mapNotNullTo(LinkedHashSet()) { describe(it) } }
    override val changesDescriptionCount: Int get() = changesDescription.size
    override val changedEntities: Set<TransientEntity> get() = changesDescription.mapTo(LinkedHashSet()) { it.transientEntity }
    override val removedEntities: Set<TransientEntity>
        get() = changesDescription.filter { it.changeType == EntityChangeType.REMOVE }.mapTo(LinkedHashSet()) { it.transientEntity }
    override val affectedEntityTypes: Set<String> get() = changesDescription.mapTo(LinkedHashSet()) { it.transientEntity.type }

    override fun getChangeDescription(e: TransientEntity): TransientEntityChange? = changesDescription.firstOrNull { it.transientEntity.id == e.id }
    override fun getChangedLinksDetailed(e: TransientEntity): Map<String, LinkChange>? = getChangeDescription(e)?.changedLinksDetailed
    override fun getChangedProperties(e: TransientEntity): Set<String>? = getChangeDescription(e)?.changedProperties

    override fun getSnapshotEntity(e: TransientEntity): TransientEntity {
        changesDescription
        return snapshots[e.id] ?: ReadonlyTransientEntityImpl(e.id, session.store, txn.original(e.id) ?: txn.data(e.id), changesOf(e.id))
    }
}

/** An entity of a session: read and written in the calling thread's session. */
open class TransientEntityImpl(id: EntityId, override val store: TransientEntityStoreImpl) : EntityBase(), TransientEntity {
    override val id: PersistentEntityId = id as? PersistentEntityId ?: PersistentEntityId(id)
    override val persistentStore: PersistentEntityStoreImpl get() = store.persistentStore as PersistentEntityStoreImpl
    override fun txn(): PersistentStoreTransaction = store.currentPersistentTransaction()

    override val persistentEntity: Entity get() = PersistentEntity(persistentStore, id)
    override val isNew: Boolean get() = txn().isNew(id)
    override val isRemoved: Boolean get() = !txn().exists(id)
    override val isSaved: Boolean get() = !isNew && !isRemoved
    override val isReadonly: Boolean get() = false
    override val isWrapper: Boolean get() = false

    protected open fun changes(): EntityChanges? = store.threadSession?.changesOf(id)

    override fun hasChanges(): Boolean = changes() != null
    override fun hasChanges(property: String): Boolean = changes()?.hasChanges(property) ?: false
    override fun hasChangesExcepting(properties: Array<String>): Boolean {
        val c = changes() ?: return false
        return (c.changedProperties + c.changedLinks).any { it !in properties }
    }

    private fun linkDiff(names: Collection<String>, added: Boolean): EntityIterable {
        return IdListIterable(txn()) { _ ->
            val c = changes()
            names.flatMap { n -> (if (added) c?.addedLinks?.get(n) else c?.removedLinks?.get(n)) ?: emptySet() }.distinct()
        }
    }

    override fun getAddedLinks(name: String): EntityIterable = linkDiff(listOf(name), true)
    override fun getRemovedLinks(name: String): EntityIterable = linkDiff(listOf(name), false)
    override fun getAddedLinks(linkNames: Set<String>): EntityIterable = linkDiff(linkNames, true)
    override fun getRemovedLinks(linkNames: Set<String>): EntityIterable = linkDiff(linkNames, false)

    /** Added links of several links, each target with the name of the link it was added to. */
    fun getAddedLinksWithNames(linkNames: Set<String>): List<Pair<String, EntityId>> {
        val c = changes() ?: return emptyList()
        return linkNames.flatMap { n -> (c.addedLinks[n] ?: emptySet()).map { n to it } }
    }

    override val debugPresentation: String get() = toString()

    override fun delete(): Boolean = store.threadSessionOrThrow.deleteEntity(this)
}

/** An entity's state before a change, readable after the change too; it also tells what changed. */
class ReadonlyTransientEntityImpl(id: EntityId, store: TransientEntityStoreImpl, private val frozen: EntityData?, private val changeInfo: EntityChanges?) :
        TransientEntityImpl(id, store) {
    override fun read(): EntityData = frozen ?: throw EntityRemovedInDatabaseException(type, id)
    override fun write(): EntityData = throw EntityStoreException("Can't modify the snapshot of $type [$id]")
    override fun linkIds(linkNames: Collection<String>, txn: PersistentStoreTransaction): List<EntityId> =
            linkNames.flatMap { read().linkSet(it) }.distinct()

    override fun changes(): EntityChanges? = changeInfo
    override val isReadonly: Boolean get() = true
    override val isNew: Boolean get() = changeInfo?.original == null && frozen != null
    override val isRemoved: Boolean get() = changeInfo?.current == null && changeInfo != null
    override fun delete(): Boolean = throw EntityStoreException("Can't delete the snapshot of $type [$id]")
}

fun getThreadSessionOrThrow(store: TransientEntityStore): TransientStoreSession =
        store.threadSession ?: throw IllegalStateException("There's no current session to work with.")

object TransientStoreUtil {
    @Volatile
    var isPostponeUniqueIndexes: Boolean = false
        private set

    /** While set, unique property values are not checked on flush. */
    @JvmStatic
    fun setPostponeUniqueIndexes(postpone: Boolean) {
        isPostponeUniqueIndexes = postpone
    }

    @JvmStatic
    fun abort(session: TransientStoreSession?) {
        if (session != null && session.isOpened) session.abort()
    }

    @JvmStatic
    fun commit(session: TransientStoreSession?) {
        if (session != null && session.isOpened) session.commit()
    }
}
