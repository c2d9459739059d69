// Stands in for the REST library's resource components: getting, updating, deleting and replacing entities and collections over JAX-RS.
package jetbrains.gap.resource.components

import javax.ws.rs.DELETE
import javax.ws.rs.ForbiddenException
import javax.ws.rs.GET
import javax.ws.rs.NotAllowedException
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.PUT
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.EntityAccess
import jetbrains.gap.resource.Resource
import jetbrains.gap.resource.json.GapRequest
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.gap.resource.metadata.SubResourceFactory
import jetbrains.gap.resource.pojo.adapt
import jetbrains.gap.resource.takesUpdates
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1

/**
 * A resource whose request bodies are entities of [baseType].
 */
interface BaseTyped<T : Any> {
    val baseType: KClass<out T>
}

/**
 * Answers GET with the entity [doGet] gives (404 when there is none, 403 when it can't be read).
 */
interface ReadEntityComponent<T : Entity> : Resource<T> {
    fun doGet(): T?

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    fun get(): Entity {
        val entity = doGet() ?: throw NotFoundException()
        EntityAccess.assertCanAccess(entity)
        return entity
    }

    fun assertCanAccess() {
        val entity = doGet() ?: throw NotFoundException()
        EntityAccess.assertCanAccess(entity)
    }
}

interface EntityGetter<T : Entity> : ReadEntityComponent<T>

/**
 * Answers POST with the request body applied by [doApply].
 */
interface EditComponent<T : Entity> : Resource<T>, BaseTyped<T> {
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    fun post(entity: Entity?): Entity {
        assertUpdateAccess()
        return doApply(adapt(entity ?: throw javax.ws.rs.BadRequestException("A request body expected"), baseType.java))
    }

    fun doApply(entity: T): T

    fun assertUpdateAccess()
}

/**
 * Updates the entity [doGet] gives from the request body.
 */
interface EntityUpdater<T : Entity> : EditComponent<T>, ReadEntityComponent<T> {
    override fun doApply(entity: T): T {
        val current = doGet() ?: throw NotFoundException()
        if (!takesUpdates(current.javaClass)) throw notAllowed("GET")
        current.updateFrom(entity)
        return current
    }

    override fun assertUpdateAccess() {
        EntityAccess.assertUpdateAccess(doGet() ?: throw NotFoundException())
    }
}

/**
 * Answers DELETE by setting the value to null through [doSet].
 */
interface EntityRemover<T : Entity> : ReadEntityComponent<T> {
    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    fun delete(): Response {
        assertDeleteAccess()
        doDelete()
        return Response.ok().build()
    }

    fun doDelete(): T? = doSet(null)

    fun doSet(value: T?): T?

    fun assertDeleteAccess() {
        EntityAccess.assertUpdateAccess(doGet() ?: throw NotFoundException())
    }
}

/**
 * A collection resource: GET lists the elements (narrowed by `query`, sorted by `orderBy`, paged
 * by `$skip` and `$top`), `{id}` leads to an element's resource.
 */
interface SequenceGetter<T : Entity> : Resource<T> {
    fun getAll(): Sequence<T>

    /**
     * The elements matching [query]: those whose id or name-like fields contain it.
     */
    fun filterAll(query: String?): Sequence<T> {
        if (query.isNullOrBlank()) return getAll()
        val text = query.trim()
        return getAll().filter { element -> GapRequest.searchableValues(element).any { it.contains(text, ignoreCase = true) } }
    }

    fun getElementResource(element: T): Any

    @Path("{id}")
    fun getElementById(@PathParam("id") id: String): Any = getElementResource(getAll().firstOrNull { it.id == id } ?: throw elementNotFound(id))

    fun elementNotFound(id: String): NotFoundException = NotFoundException("Entity with id $id not found")

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    fun get(): List<Entity> {
        val query = GapRequest.fieldQuery
        return GapRequest.page(GapRequest.order(filterAll(query?.query), query?.ordering.orEmpty()), query?.skip ?: 0, query?.top ?: -1)
    }
}

/**
 * Answers PUT by making the collection hold the request's entities.
 */
interface SequenceReplacer<T : Entity> : Resource<T>, BaseTyped<T> {
    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    fun put(newValue: List<Entity>?): List<Entity> {
        assertReplaceAccess()
        return doSet((newValue ?: emptyList()).map { adapt(it, baseType.java) }).toList()
    }

    fun doSet(newValue: List<T>): Sequence<T>

    fun assertReplaceAccess()
}

/**
 * The answer to a method the resource doesn't take.
 */
fun notAllowed(vararg allowed: String): NotAllowedException =
        NotAllowedException(Response.status(Response.Status.METHOD_NOT_ALLOWED).allow(*allowed).build())

/**
 * Makes the sub-resource of a property that can be set.
 */
interface ResourceFactory<P, V> : SubResourceFactory {
    fun getSubResourceForEntity(parent: P, property: KMutableProperty1<P, V>, meta: MetaData<P, V>): Any
}

/**
 * Makes the sub-resource of a read-only property; [filter] tells which values the current user sees.
 */
interface ReadOnlyResourceFactory<P, V> : SubResourceFactory {
    fun getSubResourceForEntity(parent: P, property: KProperty1<P, V>, filter: ((P, Any?) -> Boolean)?): Any?
}
