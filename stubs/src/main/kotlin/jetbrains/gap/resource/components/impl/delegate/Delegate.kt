// Stands in for the REST library's sub-resources of property values: single entities and collections, read-only or updatable.
package jetbrains.gap.resource.components.impl.delegate

import javax.ws.rs.ForbiddenException
import jetbrains.gap.resource.components.notAllowed
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.EntityAccess
import jetbrains.gap.resource.components.EntityGetter
import jetbrains.gap.resource.components.EntityUpdater
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.ReadOnlyEntity
import jetbrains.gap.resource.pojo.PojoReader
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

/**
 * Serves [value] with its sub-resources; POST updates it in place.
 */
open class SingleValueWithSubResources<T : Entity>(val value: T) : EntityGetter<T>, EntityUpdater<T>, DelegateBasedSubResourceGetter<T> {
    override fun doGet(): T? = value

    @Suppress("UNCHECKED_CAST")
    override val baseType: KClass<out T>
        get() = PojoReader.sourceClass(value.javaClass).kotlin as KClass<out T>
}

fun <T : Entity> singleValueWithSubResources(value: T): Any = SingleValueWithSubResources(value)

@JvmName("singleValueWithSubResourcesOf")
fun <T : Entity> T.singleValueWithSubResources(): Any = SingleValueWithSubResources(this)

/**
 * Serves [value] for reading, with its sub-resources.
 */
open class ReadOnlyEntityWithSubResources<T : Entity>(value: T) : ReadOnlyEntity<T>(value), DelegateBasedSubResourceGetter<T>

/**
 * Serves the entity value of a property with its sub-resources, updatable in place.
 */
class SingleValueResourceFactory : ReadOnlyResourceFactory<Any?, Any?> {
    override fun getSubResourceForEntity(parent: Any?, property: KProperty1<Any?, Any?>, filter: ((Any?, Any?) -> Boolean)?): Any? {
        val value = property.get(parent) as? Entity ?: return null
        if (filter != null && !filter(parent, value)) throw ForbiddenException()
        return SingleValueWithSubResources(value)
    }
}

/**
 * The values of a collection property that [filter] lets through, read-only with their
 * sub-resources.
 */
open class ReadOnlySequenceWithSubResources<P, V : Entity>(
        parent: Entity,
        val property: KProperty1<P, Iterable<V>?>,
        val filter: ((P, Any?) -> Boolean)? = null
) : SequenceGetter<V> {
    @Suppress("UNCHECKED_CAST")
    val parent: P = parent as P

    override fun getAll(): Sequence<V> {
        if (!EntityAccess.canAccess(parent as Entity)) throw ForbiddenException()
        val values = property.get(parent)?.asSequence() ?: emptySequence()
        return filter?.let { f -> values.filter { f(parent, it) } } ?: values
    }

    override fun getElementResource(element: V): Any = ReadOnlyEntityWithSubResources(element)
}

/**
 * The values of a collection property as a read-only collection resource.
 */
open class IterableValueWithSubResources<P, V : Entity>(
        val parent: P,
        val property: KProperty1<P, Iterable<V>?>,
        val filter: ((P, Any?) -> Boolean)? = null
) : SequenceGetter<V> {
    fun assertAccess() {
        if (parent != null && !EntityAccess.canAccess(parent)) throw ForbiddenException()
    }

    override fun getAll(): Sequence<V> {
        assertAccess()
        val values = property.get(parent)?.asSequence() ?: emptySequence()
        return filter?.let { f -> values.filter { f(parent, it) } } ?: values
    }

    override fun getElementResource(element: V): Any = ReadOnlyEntityWithSubResources(element)

    /**
     * The values are read-only here; subclasses that take new values answer POST.
     */
    open fun post(entity: Entity?): Entity = throw notAllowed("GET")
}

/**
 * Serves a collection property's values as a read-only collection resource.
 */
class IterableValueResourceFactory : ReadOnlyResourceFactory<Any?, Iterable<Entity>?> {
    override fun getSubResourceForEntity(parent: Any?, property: KProperty1<Any?, Iterable<Entity>?>, filter: ((Any?, Any?) -> Boolean)?): Any? =
            IterableValueWithSubResources(parent, property, filter)
}
