// Stands in for the REST library's link resources: a property linking to one existing entity, or to a collection of them.
package jetbrains.gap.resource.components.impl.link

import java.lang.reflect.InvocationTargetException
import javax.ws.rs.BadRequestException
import javax.ws.rs.NotFoundException
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.EntityAccess
import jetbrains.gap.resource.components.EditComponent
import jetbrains.gap.resource.components.EntityGetter
import jetbrains.gap.resource.components.EntityRemover
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.SequenceReplacer
import jetbrains.gap.resource.json.SubResources
import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1

/**
 * Finds the stored entity a request entity names: link resources look up what they link to with
 * [doFind], which asks [find]; resources over a store override them. Here a request entity is not
 * found, any other entity is itself.
 */
interface EntityFinder<P, V : Entity> {
    fun find(value: V): V? = value.takeUnless { it.isPojo }

    fun doFind(value: V): V? = find(value)
}

/**
 * A property of [parent] linking to one entity: GET gives it, POST links the entity the body
 * names, DELETE unlinks.
 */
open class ChildLink<P : Entity, V : Entity>(
        val parent: P,
        property: KMutableProperty1<P, out V?>,
        val meta: MetaData<P, V?>
) : EntityGetter<V>, EditComponent<V>, EntityRemover<V>, EntityFinder<P, V> {
    @Suppress("UNCHECKED_CAST")
    val property: KMutableProperty1<P, V?> = property as KMutableProperty1<P, V?>

    @Suppress("UNCHECKED_CAST")
    override val baseType: KClass<out V>
        get() = SubResources.valueClass(property) as KClass<out V>

    override fun doGet(): V? {
        if (!EntityAccess.canAccess(parent)) throw NotFoundException()
        return property.get(parent)?.takeIf { meta.accepts(parent, it) }
    }

    override fun doSet(value: V?): V? {
        val found = value?.let { doFind(it) ?: throw BadRequestException("Can't find entity with id ${it.id}") }
        wrapReflectionInvocation { property.set(parent, found) }
        return found
    }

    override fun doApply(entity: V): V = doSet(entity)!!

    override fun assertUpdateAccess() {
        EntityAccess.assertUpdateAccess(parent, property)
    }

    override fun assertDeleteAccess() {
        assertUpdateAccess()
    }

    /**
     * Runs [block], passing on what a reflective call threw instead of its wrapper.
     */
    fun <R> wrapReflectionInvocation(block: () -> R): R = try {
        block()
    } catch (e: InvocationTargetException) {
        throw e.targetException
    } catch (e: kotlin.reflect.full.IllegalCallableAccessException) {
        throw (e.cause as? InvocationTargetException)?.targetException ?: e
    }
}

/**
 * A property of [parent] linking to a collection of entities: GET lists them, POST links the
 * entity the body names, PUT makes the collection hold the named entities, an element's DELETE
 * unlinks it.
 */
open class ChildLinkSequenceResource<P : Entity, V : Entity>(
        val parent: P,
        property: KMutableProperty1<P, out Collection<V>>,
        val meta: MetaData<P, Collection<V>>
) : SequenceGetter<V>, EditComponent<V>, SequenceReplacer<V>, EntityFinder<P, V> {
    @Suppress("UNCHECKED_CAST")
    val property: KMutableProperty1<P, MutableCollection<V>> = property as KMutableProperty1<P, MutableCollection<V>>

    @Suppress("UNCHECKED_CAST")
    override val baseType: KClass<out V>
        get() = SubResources.elementClass(property) as KClass<out V>

    open fun assertAccess() {
        if (!EntityAccess.canAccess(parent)) throw NotFoundException()
    }

    override fun get(): List<Entity> {
        assertAccess()
        return super.get()
    }

    override fun getAll(): Sequence<V> = property.get(parent).asSequence().filter { meta.accepts(parent, it) }

    override fun getElementById(id: String): Any {
        assertAccess()
        return super.getElementById(id)
    }

    override fun getElementResource(element: V): Any = ChildLinkSequenceElementResource(element, this, meta)

    override fun doApply(entity: V): V {
        val found = doFind(entity) ?: throw BadRequestException("Can't find entity with id ${entity.id}")
        val values = property.get(parent)
        if (found !in values) values.add(found)
        return found
    }

    override fun doSet(newValue: List<V>): Sequence<V> {
        val found = newValue.map { doFind(it) ?: throw BadRequestException("Can't find entity with id ${it.id}") }
        val values = property.get(parent)
        values.filter { it !in found }.forEach { values.remove(it) }
        found.filter { it !in values }.forEach { values.add(it) }
        return getAll()
    }

    override fun assertUpdateAccess() {
        assertAccess()
        EntityAccess.assertUpdateAccess(parent, property)
    }

    override fun assertReplaceAccess() {
        assertUpdateAccess()
    }
}

/**
 * An element of a [ChildLinkSequenceResource]: GET gives it, DELETE unlinks it, POST puts the
 * entity the body names in its place.
 */
open class ChildLinkSequenceElementResource<P : Entity, V : Entity>(
        value: V,
        val resource: ChildLinkSequenceResource<P, V>,
        val meta: MetaData<P, *>
) : EntityGetter<V>, EditComponent<V>, EntityRemover<V> {
    val value: V = value

    override fun doGet(): V? = value

    override val baseType: KClass<out V>
        get() = resource.baseType

    override fun doSet(value: V?): V? {
        val values = resource.property.get(resource.parent)
        val found = value?.let { resource.doFind(it) ?: throw BadRequestException("Can't find entity with id ${it.id}") }
        values.remove(this.value)
        if (found != null && found !in values) values.add(found)
        return found
    }

    override fun doApply(entity: V): V = doSet(entity)!!

    override fun assertUpdateAccess() {
        assertReplaceAccess()
    }

    open fun assertReplaceAccess() {
        resource.assertReplaceAccess()
    }

    override fun assertDeleteAccess() {
        resource.assertUpdateAccess()
    }
}
