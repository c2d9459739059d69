/*
 * Groups an entity type with its entity, container and author ids and a creation timestamp as one
 * value.
 */
package jetbrains.charisma.event

import jetbrains.exodus.entitystore.EntityId
import kotlinx.dnq.XdEntityType

data class RemovedEntityData(val entityType: XdEntityType<*>, val entityId: EntityId, val containerId: EntityId, val created: Long, val authorId: EntityId)
