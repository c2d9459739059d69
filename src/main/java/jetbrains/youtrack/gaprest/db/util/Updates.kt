package jetbrains.youtrack.gaprest.db.util

import javax.ws.rs.ForbiddenException
import jetbrains.charisma.persistent.isReadonly
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.notAllowed
import jetbrains.gap.resource.pojo.sourceClazz
import jetbrains.gap.resource.takesUpdates
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.full.companionObjectInstance
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.jvmErasure

/**
 * Links [property] of [target] to the stored entity that [source] names for it, if [source]
 * provides it.
 */
fun <T : Entity, V : DatabaseEntity?> applyLink(target: T, source: Entity, property: KMutableProperty1<T, V>) {
    @Suppress("UNCHECKED_CAST")
    if (source.provides(property)) property.set(target, property.get(source as T)?.find() as V)
}

@JvmName("applyLinkTo")
fun <T : Entity, V : DatabaseEntity?> T.applyLink(source: Entity, property: KMutableProperty1<T, V>) = applyLink(this, source, property)

/**
 * The stored entity that [entity] names, updated from it; one made anew when it names none.
 */
fun <T : DatabaseEntity> save(entity: T): T {
    if (entity.isStored) return entity
    val clazz = entity.sourceClazz()
    val target = if (entity.provides(DatabaseEntity::id) && entity.id.isNotEmpty()) entity.find() else XodusDatabase.wrap(clazz, newStoredEntity(clazz))
    target.updateFrom(entity)
    return target
}

@JvmName("saveEntity")
fun <T : DatabaseEntity> T.save(): T = save(this)

/**
 * A new stored entity of the type the [DatabaseEntity.xdEntity] of [clazz] has; none for a class that
 * takes no values from request bodies.
 */
private fun newStoredEntity(clazz: Class<out DatabaseEntity>): jetbrains.exodus.entitystore.Entity {
    if (!takesUpdates(clazz)) throw notAllowed("GET")
    return (clazz.xdEntityType() ?: throw IllegalArgumentException("${clazz.simpleName} can't be created")).new().entity
}

/**
 * The type of the stored entities the entities of this class stand for: the type of their
 * [DatabaseEntity.xdEntity].
 */
@Suppress("UNCHECKED_CAST")
fun Class<out DatabaseEntity>.xdEntityType(): XdEntityType<XdEntity>? =
        kotlin.memberProperties.firstOrNull { it.name == "xdEntity" }?.returnType?.jvmErasure?.companionObjectInstance as? XdEntityType<XdEntity>

/**
 * Fails when the application is read-only.
 */
fun assertReadOnly() {
    if (isReadonly()) throw ForbiddenException("The application is read-only")
}
