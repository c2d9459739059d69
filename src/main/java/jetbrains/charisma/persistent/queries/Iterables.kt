package jetbrains.charisma.persistent.queries

import jetbrains.charisma.persistence.security.PermissionsImpl
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.util.EntityIdSetFactory
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity

/** The entity of the id in the session. */
fun EntityId.toTransientEntity(session: TransientStoreSession): TransientEntity = session.getEntity(this) as TransientEntity

/** The ids of the entities, read as they are needed. */
val Iterable<Entity>.asIdSequence: Sequence<EntityId> get() = asSequence().map { it.id }

/** The entities as an iterable of the store, which queries and set operations work on. */
val Iterable<Entity>.asEntityIterable: EntityIterableBase
    get() = this as? EntityIterableBase ?: LegacyStoreContainer.store.queryEngine.toEntityIterable(this)

/** The ids of the entities. */
val Iterable<XdEntity>.asXdEntityIdSet: EntityIdSet
    get() = EntityIdSetFactory.newSet().also { set -> forEach { set.add(it.entityId) } }

/** The set, or the shared empty set where it has no id. */
val EntityIdSet?.maybeEmpty: EntityIdSet?
    get() = if (this != null && isEmpty) PermissionsImpl.EMPTY_IDS else this
