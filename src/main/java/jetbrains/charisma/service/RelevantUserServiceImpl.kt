package jetbrains.charisma.service

import jetbrains.charisma.plugin.XdRelevantUserService
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.RelevantUsersProvider
import kotlinx.dnq.XdEntity
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

/**
 * The users who take part in some containers (issues and the like), as their providers tell, and
 * then the other users, for suggestions.
 */
@Service("relevantUserService")
class RelevantUserServiceImpl : XdRelevantUserService {

    @Autowired
    lateinit var providers: List<RelevantUsersProvider<*>>

    /**
     * The relevant users by visible name first, then every other user found by the prefix; each
     * one may see all the containers.
     */
    override fun suggestXdUsers(prefix: String?, containers: Iterable<XdEntity>): Iterable<XdUser> {
        val relevant = getRelevantUsers(prefix ?: "", containers)
        val others = userFilterService.searchInPrefixTree(prefix ?: "") {
            !it.isGuest && !it.banned && it !in relevant && isAccessible(containers, it)
        }
        return (relevant.sortedBy { it.visibleName }.asSequence() + others).asIterable()
    }

    override fun getRelevantUsers(prefix: String, containers: Iterable<XdEntity>): Set<XdUser> =
            containers.flatMap { providerOf(it)?.extractUsers(it) ?: emptyList() }
                    .filter { user -> user.matchesPrefix(prefix) && isAccessible(containers, user) }
                    .toSet()

    private fun isAccessible(containers: Iterable<XdEntity>, user: XdUser) =
            containers.all { providerOf(it)?.isAccessible(it, user) ?: true }

    @Suppress("UNCHECKED_CAST")
    private fun providerOf(container: XdEntity) =
            providers.firstOrNull { it.entityType == container.entity.type } as RelevantUsersProvider<XdEntity>?
}
