// Stands in for the REST library's lookup of an entity property's sub-resource by name.
package jetbrains.gap.resource.json

import javax.ws.rs.ForbiddenException
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.EntityAccess
import jetbrains.gap.resource.takesUpdates
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.impl.delegate.ReadOnlyEntityWithSubResources
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources
import jetbrains.gap.resource.components.impl.link.ChildLink
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.EditableDelegate
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.gap.resource.metadata.ReadOnlyDelegate
import jetbrains.gap.resource.pojo.PojoReader
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.jvmErasure

object SubResources {
    /**
     * The resource of [entity]'s property [path]: the one the property's sub-resource factory
     * makes, else a generic one for its value; an entity a plain getter gives is updatable when its
     * class takes updates.
     */
    @Suppress("UNCHECKED_CAST")
    fun of(entity: Entity, path: String): Any {
        if (!EntityAccess.canAccess(entity)) throw NotFoundException()
        val property = EntityJsonWriter.fieldsOf(entity.javaClass).firstOrNull { it.name == path }?.property
                ?: return anyValueOf(entity, path)
        val delegate = delegateOf(entity, property)
        val meta = (delegate?.meta ?: MetaData<Any?, Any?>()) as MetaData<Any?, Any?>
        when (val factory = meta.resourceFactory) {
            is ResourceFactory<*, *> -> {
                val mutable = property as? KMutableProperty1<Any?, Any?> ?: throw jetbrains.gap.resource.components.notAllowed("GET")
                return (factory as ResourceFactory<Any?, Any?>).getSubResourceForEntity(entity, mutable, meta)
            }
            is ReadOnlyResourceFactory<*, *> ->
                return (factory as ReadOnlyResourceFactory<Any?, Any?>).getSubResourceForEntity(entity, property as KProperty1<Any?, Any?>, meta.filter)
                        ?: throw NotFoundException()
        }
        val value = property.get(entity)
        if (value != null && value !is Iterable<*> && value !is Sequence<*> && !meta.accepts(entity, value)) throw ForbiddenException()
        return when {
            delegate is EditableDelegate<*, *> && value is Entity -> SingleValueWithSubResources(value)
            value is Iterable<*> || value is Sequence<*> ->
                if (elementClass(property).isSubclassOf(Entity::class)) ValuesResource(entity, property, meta) else PlainValueResource(value)
            property is KMutableProperty1<*, *> && delegate !is ReadOnlyDelegate<*, *> && valueClass(property).isSubclassOf(Entity::class) ->
                ChildLink(entity, property as KMutableProperty1<Entity, Entity?>, meta as MetaData<Entity, Entity?>)
            value is Entity -> if (delegate == null && takesUpdates(value.javaClass)) SingleValueWithSubResources(value) else ReadOnlyEntityWithSubResources(value)
            value == null -> throw NotFoundException()
            else -> PlainValueResource(value)
        }
    }

    /**
     * The resource of the entry [path] of the map an entity's @JsonAnyGetter gives.
     */
    private fun anyValueOf(entity: Entity, path: String): Any {
        val value = (EntityJsonWriter.anyGetterOf(entity.javaClass)?.call(entity) as? Map<*, *>)?.get(path)
                ?: throw NotFoundException("No $path in ${PojoReader.typeName(entity.javaClass)}")
        return if (value is Entity) SingleValueWithSubResources(value) else PlainValueResource(value)
    }

    fun delegateOf(entity: Any, property: KProperty1<Any, *>): Delegate<*, *>? = try {
        property.isAccessible = true
        property.getDelegate(entity) as? Delegate<*, *>
    } catch (e: Exception) {
        null
    }

    /**
     * The class of a property's value.
     */
    fun valueClass(property: KProperty1<*, *>): KClass<*> = property.returnType.jvmErasure

    /**
     * The class of the elements of a collection property.
     */
    fun elementClass(property: KProperty1<*, *>): KClass<*> = property.returnType.arguments.firstOrNull()?.type?.jvmErasure ?: Entity::class

    /**
     * The values of a collection property that its filter lets through, read-only.
     */
    class ValuesResource(val parent: Entity, val property: KProperty1<Any, *>, val meta: MetaData<Any?, Any?>) : SequenceGetter<Entity> {
        override fun getAll(): Sequence<Entity> {
            val values = when (val value = property.get(parent)) {
                is Iterable<*> -> value.asSequence()
                is Sequence<*> -> value
                else -> emptySequence()
            }
            return values.filterIsInstance<Entity>().filter { meta.accepts(parent, it) }
        }

        override fun getElementResource(element: Entity): Any = ReadOnlyEntityWithSubResources(element)
    }

    /**
     * A value that is no entity.
     */
    class PlainValueResource(val value: Any) {
        @GET
        @Produces(MediaType.APPLICATION_JSON)
        fun get(): Any = value
    }
}
