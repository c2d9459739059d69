package jetbrains.youtrack.gaprest.db.helpers

import jetbrains.exodus.query.QueryEngine
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntities
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntities
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntitiesOneToMany
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

/**
 * The query engine of the store [entity] lives in.
 */
@Suppress("UNUSED_PARAMETER")
fun getQueryEngine(entity: DatabaseEntity): QueryEngine = transientEntityStore.queryEngine

/**
 * A one-way link to one entity of [clazz].
 */
inline fun <reified T : DatabaseEntity> DatabaseEntity.directed(clazz: Class<T> = T::class.java): Delegate<DatabaseEntity, T?> =
        doCreateNullableDelegate { DirectedWrapper<DatabaseEntity, T>(clazz) }

@JvmName("directedOf")
fun <T : DatabaseEntity> directed(self: DatabaseEntity, clazz: Class<T>): Delegate<DatabaseEntity, T?> =
        self.doCreateNullableDelegate { DirectedWrapper<DatabaseEntity, T>(clazz) }

/**
 * One-way links to entities of [clazz].
 */
inline fun <reified T : DatabaseEntity> DatabaseEntity.directed_many(clazz: Class<T> = T::class.java): Delegate<DatabaseEntity, Collection<T>> =
        doCreateDelegate { LinksDelegate<DatabaseEntity, T> { source, name -> LinkDatabaseEntities(source, name, clazz) } }

/**
 * Links to the many entities of [clazz] whose [opposite] property links back.
 */
fun <T : DatabaseEntity> DatabaseEntity.bidir_many(clazz: Class<T>, opposite: KProperty1<T, *>): Delegate<DatabaseEntity, Collection<T>> =
        bidir_collection(clazz, opposite.name) { source, directName, oppositeName, type -> LinkDatabaseEntitiesOneToMany(source, directName, oppositeName, type) }

inline fun <reified T : DatabaseEntity> DatabaseEntity.bidir_many(opposite: KProperty1<T, *>): Delegate<DatabaseEntity, Collection<T>> =
        bidir_many(T::class.java, opposite)

/**
 * The children of [clazz] whose [parent] property links back.
 */
fun <T : DatabaseEntity> DatabaseEntity.child_many(clazz: Class<T>, parent: KProperty1<T, *>): Delegate<DatabaseEntity, Collection<T>> = bidir_many(clazz, parent)

/**
 * Links to entities of [clazz] that link back by [name], kept as [type] makes them of the source,
 * the direct and the opposite link names and [clazz].
 */
fun <Self : DatabaseEntity, Target : DatabaseEntity> Self.bidir_collection(
        clazz: Class<Target>,
        name: String,
        type: (Self, String, String, Class<Target>) -> DatabaseEntities<Target>
): Delegate<Self, Collection<Target>> = doCreateDelegate { LinksDelegate<Self, Target> { source, directName -> type(source, directName, name, clazz) } }

/**
 * A collection of linked entities that [values] gives for the entity and the stored link name;
 * setting it makes the collection hold the given entities.
 */
class LinksDelegate<S : DatabaseEntity, T : DatabaseEntity>(
        override val meta: MetaData<S, Collection<T>> = LinkMetaData(),
        val values: (S, String) -> DatabaseEntities<T>
) : Delegate<S, Collection<T>> {
    override fun getValue(thisRef: S, property: KProperty<*>): Collection<T> = values(thisRef, name(property))

    override fun setValue(thisRef: S, property: KProperty<*>, value: Collection<T>) {
        val current = values(thisRef, name(property))
        val newValues = value.map { if (it.isStored) it else it.find() }
        current.filter { it !in newValues }.forEach { current.remove(it) }
        newValues.filter { it !in current }.forEach { current.add(it) }
    }

    override fun withMeta(meta: MetaData<S, Collection<T>>): Delegate<S, Collection<T>> = LinksDelegate(meta, values)
}
