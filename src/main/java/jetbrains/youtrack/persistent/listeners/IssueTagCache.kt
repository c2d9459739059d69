package jetbrains.youtrack.persistent.listeners

import jetbrains.exodus.entitystore.EntityId
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component
import java.util.concurrent.ConcurrentHashMap

/**
 * The owner and the users a tag is shared with for reading, by tag, kept up to date by
 * [IssueTagCacheListener].
 */
@Component("issueTagCache")
@LocalScoped
class IssueTagCache {
    val owners: MutableMap<EntityId, EntityId> = ConcurrentHashMap()
    val permittedReadUsers: MutableMap<EntityId, Set<EntityId>> = ConcurrentHashMap()

    fun updateOwner(tag: XdIssueTag) {
        owners[tag.entityId] = tag.owner.entityId
    }

    fun addPermittedReadUsers(tag: XdIssueTag) {
        permittedReadUsers[tag.entityId] = tag.permittedReadUsers.asSequence().map { it.entityId }.toSet()
    }
}

val issueTagCache: IssueTagCache
    get() = ServiceLocator.getBean("issueTagCache") as IssueTagCache
