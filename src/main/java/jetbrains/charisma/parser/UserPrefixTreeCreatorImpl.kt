package jetbrains.charisma.parser

import java.util.concurrent.ConcurrentHashMap
import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.parser.api.IdentityPrefixCollection
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.impl.FilteredPrefixCollection
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component

/**
 * The tree of users, and its views limited to the users of some projects: the users who may read
 * their issues. The users of a project are worked out once and kept until [recalculateUserTree].
 */
@Component("userPrefixTreeCreator")
class UserPrefixTreeCreatorImpl : UserPrefixTreeCreator {

    private val projectUsers = ConcurrentHashMap<EntityId, Set<EntityId>>()

    override fun createUserTree(): IdentityPrefixCollection<BaseFieldValue<XdUser>> =
            prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createValidityAwareTree())

    /**
     * Values that stand for no user, such as "me", are kept.
     */
    override fun getUserTreeDelegate(tree: PrefixIterable<BaseFieldValue<XdUser>>, projects: Iterable<XdProject>): IdentityPrefixCollection<BaseFieldValue<XdUser>> {
        val userSets = projects.map { usersOf(it) }
        return FilteredPrefixCollection(tree) { value ->
            val user = value.fieldValue as? XdUser
            user == null || userSets.isEmpty() || userSets.any { user.entityId in it }
        }
    }

    override fun recalculateUserTree() {
        projectUsers.clear()
    }

    private fun usersOf(project: XdProject): Set<EntityId> = projectUsers.getOrPut(project.entityId) {
        XdUser.all().asSequence().filter { it.hasPermissionInProject(Permission.READ_ISSUE, project) }.map { it.entityId }.toSet()
    }
}
