/*
 * Spring service that looks up user groups in two ways: a name-prefix search over a shared prefix
 * tree, and a choice of the group most related to a user. Ranking sorts the user's groups that
 * have an icon by member count. It prefers project relevance when a project is given and otherwise
 * falls back to the largest group.
 */
package jetbrains.charisma.service

import com.github.penemue.keap.SortedIterable
import jetbrains.charisma.keyword.charIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.UserGroupTreeKey
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.api.service.UserGroupService
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.persistent.icon
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service
import kotlin.sequences.Sequence

@Service("userGroupService")
open class UserGroupServiceImpl : UserGroupService {

    @Autowired
    lateinit var userGroupTreeKey: UserGroupTreeKey

    override fun filterGroupsInPrefixTrees(query: String): Sequence<XdUserGroup> {
        return prefixTrees.read(userGroupTreeKey) { tree: PrefixIterable<BaseFieldValue<XdUserGroup>> ->
            val iterator = tree.prefixIterator()
            // If the iterator cannot follow the query's characters, no group has that prefix, so
            // the result is empty.
            if (iterator.move(charIterableFactory.createCharSequenceIterable(query))) {
                // Every value below the reached node matches the prefix; entries without a group
                // are dropped.
                iterator.getDescendantValues(null).mapNotNull { it.fieldValue }
            } else emptySequence()
        }
    }

    override fun getMostRelatedGroup(project: XdProject?, user: XdUser): XdUserGroup? {
        // Only groups with an icon are candidates, each paired with its user count.
        val groups = user.groups
            .query(XdUserGroup::icon ne null)
            .asIterable()
            .map { it to it.users.size() }

        if (groups.isEmpty()) return null

        val sorted: Iterable<Pair<XdUserGroup, Int>> = SortedIterable(groups) { a, b -> a.second.compareTo(b.second) }

        if (project != null) {
            // Zero relevance means the group has no role in the project. maxByOrNull keeps the
            // first of equal maxima, so ties go to the group with fewer users.
            val order = sorted
                .associateWith { getRelevance(it.first, project) }
                .filterNot { it.value == 0 }
                .maxByOrNull { it.value }

            if (order != null) {
                return order.key.first
            }
        }

        // With no project or no relevant group, this picks the last entry, which is the group with
        // the most users.
        return sorted.lastOrNull()?.first
    }

    // groups having roles only in the given project rank above groups shared with other projects
    private fun getRelevance(group: XdUserGroup, project: XdProject): Int {
        val projects = security.getProjectsWithRoles(group)
        return if (projects.contains(project)) {
            // Roles in this project only give 100; roles in this project and another give 50.
            if (projects.size > 1) 50 else 100
        } else 0
    }

}
