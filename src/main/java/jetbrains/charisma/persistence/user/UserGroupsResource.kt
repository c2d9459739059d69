/*
 * Serves the /groups REST collection, mapping XdUserGroup records to UserGroup entities. Reading
 * needs READ_USERGROUP and updating needs CREATE_USERGROUP for the logged-in user. filterAll
 * returns every group for a null or blank query, and otherwise the groups found by the prefix-tree
 * search of the user group service, each wrapped as a UserGroup.
 */
package jetbrains.charisma.persistence.user

import javax.ws.rs.Path
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.api.service.userGroupService
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.mapping.SimpleTypeMapping
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import kotlin.sequences.Sequence

@Path("/groups")
open class UserGroupsResource : XodusRootEntitySequenceResource(
        gapStoreProvider, SimpleTypeMapping(XdUserGroup, UserGroup::class.java)) {
    override fun assertAccess() {
        assertAccess(xdLoggedInUser.hasPermission(Permission.READ_USERGROUP))
    }

    fun assertUpdateAccess() {
        assertAccess(xdLoggedInUser.hasPermission(Permission.CREATE_USERGROUP))
    }

    override fun filterAll(query: String?): Sequence<DatabaseEntity> = when {
        // A query of only spaces counts as blank, so it lists all groups instead of searching.
        query == null || query.isBlank() -> super.getAll()
        else -> userGroupService
                .filterGroupsInPrefixTrees(query)
                .map { XodusDatabase.wrap(UserGroup::class.java, it.entity) }
    }
}
