/*
 * Context data holding a mutable map from a prototype's entity id to string-keyed sets of users,
 * created empty.
 */
package jetbrains.charisma.customfields.security

import jetbrains.charisma.context.ContextData
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.persistent.user.XdUser
import mu.KLogging

class CustomFieldsCache : ContextData {
    companion object : KLogging()

    val prototypeToUsers = HashMap<EntityId, HashMap<String, Set<XdUser>>>()
}
