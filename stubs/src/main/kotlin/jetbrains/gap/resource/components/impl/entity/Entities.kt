// Stands in for the REST library's collection resources of entities: root collections, collections held by a parent entity, and their elements.
package jetbrains.gap.resource.components.impl.entity

import jetbrains.gap.resource.components.notAllowed
import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.EntityAccess
import jetbrains.gap.resource.components.BaseTyped
import jetbrains.gap.resource.components.EditComponent
import jetbrains.gap.resource.components.EntityGetter
import jetbrains.gap.resource.components.EntityRemover
import jetbrains.gap.resource.components.EntityUpdater
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.json.SubResources
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.gap.resource.pojo.adapt
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1

/**
 * A root collection: GET lists, POST creates ([doCreate]), `{id}` leads to an element, whose DELETE
 * goes to [doDelete].
 */
abstract class RootEntitySequenceResource<T : Entity> : SequenceGetter<T>, BaseTyped<T> {
    override fun getElementResource(element: T): Any = RootSequenceElementResource(element, this)

    open fun doCreate(entity: T): T = throw notAllowed("GET")

    open fun doDelete(entity: T) {
        throw notAllowed("GET", "POST")
    }

    /**
     * Creates an entity from the request body, after the resource's `assertUpdateAccess()`, if it
     * has one.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    open fun post(entity: Entity?): Entity {
        EntityAccess.assertUpdateAccess(this)
        return doCreate(adapt(entity ?: throw BadRequestException("A request body expected"), baseType.java))
    }
}

/**
 * An element of a root collection: GET gives it, POST updates it, DELETE removes it through the
 * collection.
 */
open class RootSequenceElementResource<T : Entity>(value: T, val resource: RootEntitySequenceResource<T>) :
        EntityGetter<T>, EntityUpdater<T>, EntityRemover<T> {
    val value: T = value

    override fun doGet(): T? = value

    override val baseType: KClass<out T>
        get() = resource.baseType

    override fun doSet(value: T?): T? {
        val current = doGet() ?: throw NotFoundException()
        if (value == null) {
            if (!EntityAccess.canDelete(current)) throw ForbiddenException("You are not allowed to delete this entity.")
            resource.doDelete(current)
            return null
        }
        current.updateFrom(value)
        return current
    }
}

/**
 * A collection held by a property of [parent]: GET lists its values, POST creates one
 * ([doCreate]) and adds it, an element's DELETE goes to [doDelete].
 */
open class ChildEntitySequenceResource<P : Entity, V : Entity>(
        val parent: P,
        property: KMutableProperty1<P, out Collection<V>>,
        val meta: MetaData<P, Collection<V>>
) : SequenceGetter<V>, EditComponent<V> {
    @Suppress("UNCHECKED_CAST")
    val property: KMutableProperty1<P, MutableCollection<V>> = property as KMutableProperty1<P, MutableCollection<V>>

    @Suppress("UNCHECKED_CAST")
    override val baseType: KClass<out V>
        get() = SubResources.elementClass(property) as KClass<out V>

    override fun getAll(): Sequence<V> {
        parent.assertCanRead()
        return property.get(parent).asSequence().filter { meta.accepts(parent, it) }
    }

    override fun getElementResource(element: V): Any = ChildEntitySequenceElementResource(element, this, meta)

    open fun doCreate(entity: V): V = entity

    open fun doDelete(entity: V) {
        property.get(parent).remove(entity)
    }

    override fun doApply(entity: V): V {
        val created = doCreate(entity)
        val values = property.get(parent)
        if (created !in values) values.add(created)
        return created
    }

    override fun assertUpdateAccess() {
        EntityAccess.assertUpdateAccess(parent, property)
    }
}

/**
 * An element of a [ChildEntitySequenceResource]: GET gives it, POST updates it, DELETE removes it.
 */
open class ChildEntitySequenceElementResource<P : Entity, V : Entity>(
        value: V,
        val resource: ChildEntitySequenceResource<P, V>,
        val meta: MetaData<P, *>
) : EntityGetter<V>, EntityUpdater<V>, EntityRemover<V> {
    val value: V = value

    override fun doGet(): V? = value

    override val baseType: KClass<out V>
        get() = resource.baseType

    override fun doSet(value: V?): V? {
        val current = doGet() ?: throw NotFoundException()
        if (value == null) {
            resource.doDelete(current)
            return null
        }
        current.updateFrom(value)
        return current
    }

    override fun assertDeleteAccess() {
        resource.assertUpdateAccess()
    }
}

internal fun Entity.assertCanRead() {
    if (!EntityAccess.canAccess(this)) throw NotFoundException()
}
