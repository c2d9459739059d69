/*
 * Gives top-level access to store beans, each looked up by name on every read, and turns a query
 * into a set of entity ids.
 */
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.util.EntityIdSetFactory
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery

val persistentEntityStore: PersistentEntityStoreImpl
    @JvmName("persistentEntityStoreBean")
    get() = getPersistentEntityStore()

fun getPersistentEntityStore(): PersistentEntityStoreImpl = ServiceLocator.getBean("persistentEntityStore") as PersistentEntityStoreImpl

val issueNumberProvider: IssueNumberProvider
    get() = ServiceLocator.getBean("issueNumberProvider") as IssueNumberProvider

/** The group every user is in. */
val xdAllUsersGroup: XdUserGroup
    get() = ServiceLocator.getBean("allUsersGroup") as XdUserGroup

/** The ids of the entities of the query. */
fun <T : XdEntity> XdQuery<T>.toIdSet(): EntityIdSet {
    val result = EntityIdSetFactory.newSet()
    // Walks the query's underlying iterable and adds the id of each entity it yields.
    entityIterable.forEach { result.add(it.id) }
    return result
}
