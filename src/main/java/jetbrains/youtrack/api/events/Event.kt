package jetbrains.youtrack.api.events

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * One recorded change: who made it and when, on which entity of which target.
 */
interface Event {
    val entity: Entity?
    val target: Entity
    val timestamp: Long
    val author: XdUser
}
