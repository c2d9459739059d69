package jetbrains.charisma.keyword

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlinx.dnq.session

/**
 * Loads an entity by string id in the current session and turns any exception, such as from an
 * unparsable id, into null.
 */
fun findEntityById(id: String): Entity? {
    return try {
        transientEntityStore.session.let {
            it.getEntity(it.toEntityId(id))
        }
    } catch (e: Exception) {
        null
    }
}
