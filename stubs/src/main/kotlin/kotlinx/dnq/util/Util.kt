// Stand-in for the object layer's helpers on entities and properties: changes within a session, old values, stored names and entity types.
package kotlinx.dnq.util

import com.jetbrains.teamsys.dnq.database.ReadonlyTransientEntityImpl
import com.jetbrains.teamsys.dnq.database.TransientEntityImpl
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentEntityId
import kotlinx.dnq.RequiredPropertyUndefinedException
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.linkOf
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

/** Whether the property or link changed in the current session (in a listener's old view: in the change it tells of). */
infix fun <R : XdEntity> R.hasChanges(property: KProperty1<R, *>): Boolean =
        (entity as? TransientEntity)?.hasChanges(XdModel.dbNameOf(property)) ?: false

fun XdEntity.hasChanges(): Boolean = (entity as? TransientEntity)?.hasChanges() ?: false

fun XdEntity.hasChanges(name: String): Boolean = (entity as? TransientEntity)?.hasChanges(name) ?: false

/** Whether anything but the given properties changed. */
fun <R : XdEntity> R.hasChangesExcept(properties: List<KProperty1<R, *>>): Boolean =
        (entity as? TransientEntity)?.hasChangesExcepting(properties.map { XdModel.dbNameOf(it) }.toTypedArray()) ?: false

/** The entity as it was before the changes of the session. */
@Suppress("UNCHECKED_CAST")
private fun <R : XdEntity> R.oldView(): R? {
    val e = entity
    if (e is ReadonlyTransientEntityImpl) return this
    if (e !is TransientEntityImpl) return this
    if (e.isNew) return null
    val original = e.store.threadSession?.changesOf(e.id)?.original ?: return this
    return XdModel.wrap(ReadonlyTransientEntityImpl(e.id, e.store, original, null), null) as R
}

/** The value the property had before the changes of the session. */
fun <R : XdEntity, T> R.getOldValue(property: KProperty1<R, T>): T? = oldView()?.let { old ->
    try {
        property.get(old)
    } catch (e: RequiredPropertyUndefinedException) {
        null
    }
}

/** The property's value, or null where a required one has none yet. */
fun <R : XdEntity, T> R.getSafe(property: KProperty1<R, T>): T? = try {
    property.get(this)
} catch (e: RequiredPropertyUndefinedException) {
    null
}

fun <R : XdEntity, T : XdEntity> R.getAddedLinks(property: KProperty1<R, XdQuery<T>>): XdQuery<T> {
    val (name, type) = linkOf<T>(property)
    return ((entity as TransientEntity).getAddedLinks(name)).asQuery(type)
}

fun <R : XdEntity, T : XdEntity> R.getRemovedLinks(property: KProperty1<R, XdQuery<T>>): XdQuery<T> {
    val (name, type) = linkOf<T>(property)
    return ((entity as TransientEntity).getRemovedLinks(name)).asQuery(type)
}

/** The targets added to a link, named as stored, in the current session. */
fun XdEntity.getAddedLinks(linkName: String): List<Entity> = (entity as TransientEntity).getAddedLinks(linkName).toList()

fun XdEntity.getRemovedLinks(linkName: String): List<Entity> = (entity as TransientEntity).getRemovedLinks(linkName).toList()

/** The stored name of the property. */
fun KProperty<*>.getDBName(): String = XdModel.dbNameOf(this)

/** The stored name of the property, looked up in the given entity type. */
fun KProperty<*>.getDBName(entityType: XdEntityType<*>): String =
        XdModel[entityType.entityType]?.allDelegates?.get(name)?.name ?: XdModel.dbNameOf(this)

val KProperty<*>.dbName: String get() = getDBName()

@Suppress("UNCHECKED_CAST")
val <T : XdEntity> Class<T>.entityType: XdEntityType<T>
    get() = (XdModel.entityTypeOf(this.kotlin) ?: throw IllegalArgumentException("$simpleName has no entity type")) as XdEntityType<T>

@get:JvmName("getEntityTypeProperty")
@Suppress("UNCHECKED_CAST")
val <T : XdEntity> KClass<T>.entityType: XdEntityType<T> get() = java.entityType

fun <T : XdEntity> KClass<T>.getEntityType(): XdEntityType<T> = java.entityType

/** The entity of the type with the given id, as written by [XdEntity.xdId]. */
fun <T : XdEntity> XdEntityType<T>.findById(id: String): T {
    val session = entityStore.threadSession ?: throw IllegalStateException("There's no current session to work with.")
    return wrap(session.getEntity(PersistentEntityId.toEntityId(id)))
}
