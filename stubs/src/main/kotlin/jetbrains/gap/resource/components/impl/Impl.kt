// Stands in for the REST library's generic resources: read-only entities, singleton roots and sub-resources reached by property name.
package jetbrains.gap.resource.components.impl

import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EntityGetter
import jetbrains.gap.resource.components.EntityUpdater
import jetbrains.gap.resource.components.ReadEntityComponent
import jetbrains.gap.resource.json.SubResources

/**
 * Leads `{path}` under an entity's resource to the sub-resource of the entity's property of that
 * name: the one its metadata's factory makes, else a generic one for the value.
 */
interface DelegateBasedSubResourceGetter<T : Entity> : ReadEntityComponent<T> {
    @Path("{path}")
    fun getSubResource(@PathParam("path") path: String): Any = doGetSubResource(path)

    fun doGetSubResource(path: String): Any = SubResources.of(doGet() ?: throw NotFoundException(), path)
}

/**
 * Serves [value] for reading only.
 */
open class ReadOnlyEntity<T : Entity>(val value: T) : EntityGetter<T> {
    override fun doGet(): T? = value
}

/**
 * A root resource of one entity: GET gives it, POST updates it.
 */
interface SingletonRootEntityResource<T : Entity> : EntityGetter<T>, EntityUpdater<T>
