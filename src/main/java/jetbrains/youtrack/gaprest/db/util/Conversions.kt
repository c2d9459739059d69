package jetbrains.youtrack.gaprest.db.util

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd

/**
 * This value (an entity of the store, of its object layer, or of the REST layer) as an entity of
 * the object layer.
 */
fun Any.toXdEntity(): XdEntity = when (this) {
    is XdEntity -> this
    is DatabaseEntity -> find().xdEntity
    is Entity -> toXd()
    else -> throw IllegalArgumentException("Value of type $javaClass is not an entity")
}

@Suppress("UNCHECKED_CAST")
@JvmName("toXdEntityOf")
fun <T : XdEntity> Any.toXdEntity(): T = toXdEntity() as T

@JvmName("toXdEntityOfValue")
fun <T : XdEntity> toXdEntity(value: Any): T = value.toXdEntity<T>()

/**
 * This value (an entity of the store, of its object layer, or of the REST layer) as an entity of
 * the store.
 */
fun Any.fromXdEntity(): Entity = when (this) {
    is XdEntity -> entity
    is DatabaseEntity -> find().entity
    is Entity -> this
    else -> throw IllegalArgumentException("Value of type $javaClass is not an entity")
}

/**
 * The REST entity of type [T] for this entity.
 */
inline fun <reified T : DatabaseEntity> XdEntity.kt(): T = XodusDatabase.wrap(T::class.java, entity)
