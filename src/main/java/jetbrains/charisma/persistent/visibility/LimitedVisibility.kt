/*
 * Models visibility limited to permitted groups and users, held in two many-to-many links whose
 * property names come from the constructor. implicitPermittedUsers filters the constructor's user
 * list, and updateFrom copies both collections from another instance, resolving each element
 * through find.
 */
package jetbrains.charisma.persistent.visibility

import jetbrains.charisma.main.bidir_many_many
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.util.find
import kotlinx.dnq.query.contains

@RestPublic
open class LimitedVisibility(groupPropertyName: String = "", userPropertyName: String = "", private val implicit: List<User> = emptyList()) : Visibility() {

    var permittedGroups: Collection<UserGroup> by (bidir_many_many(UserGroup::class.java, groupPropertyName).`by`("permittedGroup"))

    var permittedUsers: Collection<User> by (bidir_many_many(User::class.java, userPropertyName).`by`("permittedUser"))

    @RestInternal
    open val implicitPermittedUsers: List<User>
        get() {
            // A user is kept only if not listed directly and not in any permitted group's
            // aggregated users. For example, implicit [u1,u2] with u1 in a permitted group gives
            // [u2]. With no groups, only direct listing excludes a user.
            return implicit.filter { user ->
                user !in permittedUsers && permittedGroups.all { group ->
                    user.xdEntity !in group.xdEntity.aggregatedUsers
                }
            }
        }

    override fun updateFrom(that: Entity) {
        // The cast throws ClassCastException if that is not a LimitedVisibility.
        that as LimitedVisibility
        applyCollection(that, LimitedVisibility::permittedGroups) {
            that.permittedGroups.map {
                UserGroup.find(it)
            }
        }
        applyCollection(that, LimitedVisibility::permittedUsers) {
            that.permittedUsers.map { it.find() }
        }
    }

}
