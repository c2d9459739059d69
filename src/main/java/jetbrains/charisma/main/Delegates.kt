/*
 * Helpers that build property delegates for GAP database entities. They wrap an entity as a lazily
 * converted Xd entity, choose a placeholder or a loading delegate for nullable properties, and
 * declare many-to-many links that are kept in both directions.
 */
package jetbrains.charisma.main

import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.Nullable
import jetbrains.gap.resource.pojo.POJO
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntitiesManyToMany
import jetbrains.youtrack.gaprest.db.helpers.bidir_collection
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd

/**
 * LazyThreadSafetyMode.NONE skips locking, so the first access and every read after it must stay
 * on one thread; the toXd conversion runs once and is then cached.
 */
fun <Type : XdEntity> DatabaseEntity.entityDelegate(): Lazy<Type> = lazy(LazyThreadSafetyMode.NONE) { (entity as Entity).toXd<Type>() }
/**
 * A POJO gets a Nullable delegate built from nulls that never runs load, while any other receiver
 * gets a delegate that calls load itself; both casts are unchecked.
 */
fun <Type : Base, Base : DelegateProvider<in Base>, Target> Type.lazyLoadNullablePropertyDelegate(load: Type.() -> Unit): Delegate<Type, Target?> {
    return if (this is POJO) Nullable(null, null) as Delegate<Type, Target?> else LazyLoadNullablePropertyDelegate<Type, Target>(load) as Delegate<Type, Target?>
}

/**
 * When no name is passed, name takes the value of property.
 */
fun <Self : DatabaseEntity, Target : DatabaseEntity> Self.bidir_many_many(clazz: Class<Target>,
                                                                          property: String,
                                                                          name: String = property) = bidir_collection<Self, Target>(
        clazz = clazz,
        name = name,
        type = { source, directName, oppositeName, type -> LinkDatabaseEntitiesManyToMany(source, directName, oppositeName, type) }
)
