// Stands in for the REST library's read-only sub-resource factories for linked entities and collections.
package jetbrains.gap.resource.metadata

import javax.ws.rs.ForbiddenException
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlyEntityWithSubResources
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import kotlin.reflect.KProperty1

/**
 * Serves a collection property's values read-only, with their sub-resources.
 */
class ReadOnlyCollectionSubResourceFactory : ReadOnlyResourceFactory<Any?, Iterable<Entity>?> {
    override fun getSubResourceForEntity(parent: Any?, property: KProperty1<Any?, Iterable<Entity>?>, filter: ((Any?, Any?) -> Boolean)?): Any? =
            ReadOnlySequenceWithSubResources(parent as Entity, property, filter)
}

/**
 * Serves a linked entity read-only, with its sub-resources.
 */
class ReadOnlyEntitySubResourceFactory<V : Entity> : ReadOnlyResourceFactory<Any?, V?> {
    override fun getSubResourceForEntity(parent: Any?, property: KProperty1<Any?, V?>, filter: ((Any?, Any?) -> Boolean)?): Any? {
        val value = property.get(parent) ?: return null
        if (filter != null && !filter(parent, value)) throw ForbiddenException()
        return ReadOnlyEntityWithSubResources(value)
    }
}
