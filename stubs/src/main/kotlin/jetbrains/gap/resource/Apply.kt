// Stands in for the REST library's update helpers: copying the fields a request body provides into an entity.
@file:JvmName("ApplyKt")
package jetbrains.gap.resource

import jetbrains.gap.resource.json.SubResources
import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1

/**
 * Sets [property] of [target] to its value in [source], if [source] provides it.
 */
@JvmName("applyTo")
fun <T : Entity, V> apply(target: T, source: Entity, property: KMutableProperty1<T, V>) {
    @Suppress("UNCHECKED_CAST")
    if (source.provides(property)) property.set(target, property.get(source as T))
}

/**
 * Sets [property] of [target] to what [value] makes of [source], if [source] provides the property.
 */
@JvmName("applyTo")
fun <T : Entity, V> apply(target: T, source: Entity, property: KMutableProperty1<T, V>, value: (T) -> V) {
    @Suppress("UNCHECKED_CAST")
    if (source.provides(property)) property.set(target, value(source as T))
}

fun <T : Entity, V> T.apply(source: Entity, property: KMutableProperty1<T, V>) = apply(this, source, property)

fun <T : Entity, V> T.apply(source: Entity, property: KMutableProperty1<T, V>, value: (T) -> V) = apply(this, source, property, value)

/**
 * Makes the collection [property] of [target] hold the values [source] provides for it (or what
 * [values] makes of [source]): values it lacks are added, values not given are removed, except
 * those the property's filter hides from the user.
 */
@JvmName("applyCollectionTo")
fun <T : Entity, V> applyCollection(target: T, source: Entity, property: KProperty1<T, Collection<V>?>, values: ((T) -> Iterable<V>)? = null) {
    if (!source.provides(property)) return
    @Suppress("UNCHECKED_CAST")
    val newValues = (values?.invoke(source as T) ?: property.get(source as T) ?: emptyList()).toList()
    val current = property.get(target)
    if (current is MutableCollection<V>) {
        @Suppress("UNCHECKED_CAST")
        val meta = SubResources.delegateOf(target, property as KProperty1<Any, *>)?.meta as MetaData<Any?, Any?>?
        current.filter { it !in newValues && meta?.accepts(target, it) != false }.forEach { current.remove(it) }
        newValues.filter { it !in current }.forEach { current.add(it) }
    } else {
        @Suppress("UNCHECKED_CAST")
        (property as? KMutableProperty1<T, Collection<V>?>)?.set(target, newValues)
                ?: throw UnsupportedOperationException("${property.name} can't be changed")
    }
}

fun <T : Entity, V> T.applyCollection(source: Entity, property: KProperty1<T, Collection<V>?>, values: ((T) -> Iterable<V>)? = null) =
        applyCollection(this, source, property, values)

/**
 * Updates the entity held in [property] of [target] from the one [source] provides for it, after
 * checking that it may be updated.
 */
@JvmName("updateIn")
fun <T : Entity, V : Entity?> update(target: T, source: Entity, property: KProperty1<T, V>) {
    if (!source.provides(property)) return
    @Suppress("UNCHECKED_CAST")
    val newValue = property.get(source as T) ?: return
    val current = property.get(target) ?: throw javax.ws.rs.BadRequestException("${property.name} can't be set")
    EntityAccess.assertUpdateAccess(current)
    current.updateFrom(newValue)
}

fun <T : Entity, V : Entity?> T.update(source: Entity, property: KProperty1<T, V>) = update(this, source, property)
