/*
 * Base JSON resource for sequences of entities, where each element that the sequence getter yields
 * is exposed wrapped in a ReadOnlyEntity.
 */
package jetbrains.charisma.persistent.globalSettings

import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.impl.ReadOnlyEntity

@Produces(MediaType.APPLICATION_JSON)
abstract class InMemorySequenceResource : SequenceGetter<Entity> {

    override fun getElementResource(element: Entity): Any {
        return ReadOnlyEntity(element)
    }
}
