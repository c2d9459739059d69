package jetbrains.youtrack.gaprest.db.util

import java.lang.reflect.Modifier
import javax.ws.rs.NotFoundException
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.gap.resource.pojo.PojoReader
import jetbrains.gap.resource.pojo.sourceClazz
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlinx.dnq.XdEntity
import kotlinx.dnq.session

/**
 * A REST entity that a request may name by something else than its id: [customFind] finds the
 * stored entity then.
 */
interface CustomFindableDatabaseEntity<T : DatabaseEntity> {
    fun customFind(): XdEntity?
}

/**
 * The stored entity with the id [id], or null when there is none (or the id is malformed).
 */
fun findStoredEntity(id: String?): Entity? {
    if (id.isNullOrBlank()) return null
    return try {
        transientEntityStore.session.getEntity(PersistentEntityId.toEntityId(id))
    } catch (e: EntityRemovedInDatabaseException) {
        null
    } catch (e: IllegalArgumentException) {
        null
    }
}

/**
 * The stored entity this entity stands for: itself if it is stored, else (for an entity read from
 * a request) the one its id names, or the one it names otherwise.
 */
fun <T : DatabaseEntity> T.find(): T {
    if (isStored) return this
    val clazz = sourceClazz()
    val stored = findStoredEntity(id).takeIf { provides(DatabaseEntity::id) }
            ?: (this as? CustomFindableDatabaseEntity<*>)?.takeIf { it.providesCustomId() }?.customFind()?.entity
            ?: throw LocalizedBadRequestException("Helpers.cant_find_entity_with_id", id)
    return XodusDatabase.wrap(clazz.classOf(stored), stored)
}

/**
 * Whether the entity names the stored one otherwise than by its id, as its `providesCustomId()` tells.
 */
private fun CustomFindableDatabaseEntity<*>.providesCustomId() = javaClass.getMethod("providesCustomId").invoke(this) == true

/**
 * This class or, when it is abstract, its subclass that stands for the stored entities of [entity]'s type.
 */
@Suppress("UNCHECKED_CAST")
private fun <T : DatabaseEntity> Class<T>.classOf(entity: Entity): Class<T> =
        if (!Modifier.isAbstract(modifiers)) this
        else PojoReader.subclassesOf(this).firstOrNull { !Modifier.isAbstract(it.modifiers) && (it as Class<out DatabaseEntity>).xdEntityType()?.entityType == entity.type } as Class<T>? ?: this

/**
 * Like [find], and the current user must be allowed to read the entity.
 */
fun <T : DatabaseEntity> T.findSecured(): T {
    val found = find()
    if (!found.canAccess()) throw NotFoundException("Entity with id ${found.id} not found")
    return found
}

/**
 * The entity of [clazz] for the stored entity with the id [id], or null when there is none.
 */
fun <T : DatabaseEntity> findEntityById(clazz: Class<T>, id: String): DatabaseEntity? = findStoredEntity(id)?.let { XodusDatabase.wrap(clazz, it) }
