/*
 * Exposes a user group as a REST resource backed by an XdUserGroup entity. The companion turns a
 * group sent by a client into a stored one, matched by database id or, when only the Hub id is
 * given, by Hub lookup. The team's project and user count are shown only to callers with read
 * permission on the entity.
 */
package jetbrains.charisma.persistent.security

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.fileUrl
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.hubUuidResolver
import jetbrains.charisma.ring.ringDataStore
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.persistent.icon
import jetbrains.youtrack.persistent.isAccessible

@RestPublic
open class UserGroup : DatabaseEntity() {
    companion object {
        // A group given only by its Hub id is resolved through Hub
        fun find(that: UserGroup): UserGroup = if (!that.provides(UserGroup::id) && that.provides(UserGroup::ringId)) fromRing(that) else that.find()
        /**
         * Same lookup as find, but rejects the result with a bad request if canAccess is false.
         */
        fun findSecured(that: UserGroup): UserGroup {
            val result = find(that)
            if (!result.canAccess()) {
                throw LocalizedBadRequestException("Principals.cant_find_user_group")
            }
            return result
        }
        /**
         * Follows the same rule as find, so a group given by Hub id alone is resolved through Hub.
         */
        fun updateNotNull(that: UserGroup): UserGroup {
            if(!that.provides(UserGroup::id) && that.provides(UserGroup::ringId)) {
                return fromRing(that)
            }
            return that.find()
        }

        fun update(that: UserGroup?): UserGroup? = if (that == null) null else updateNotNull(that)

        fun fromRing(that: UserGroup): UserGroup {
            // The Hub id is present here because both callers check for it first. An unknown Hub
            // id is a bad request, not a null.
            val group = hubUuidResolver.resolveGroup(that.ringId!!) ?: throw LocalizedBadRequestException("Principals.no_group_for_ring_id", that.ringId)
            return XodusDatabase.wrap(UserGroup::class.java, group.entity)
        }

        /**
         * The second argument is ignored, so visibility depends only on READ access to the group
         * entity.
         */
        val readAccess: (UserGroup, Any?) -> Boolean = { self, _ ->
            self.xdEntity.isAccessible(Operation.READ)
        }
    }

    override val xdEntity: XdUserGroup by entityDelegate()
    val name by string()
    val ringId by readOnlyDelegate { ringDataStore.getGroupRingId(xdEntity) }

    val usersCount by readOnlyDelegate { xdEntity.userCount }.filter(readAccess)
    val icon by readOnlyDelegate { xdEntity.icon?.let { it.fileUrl() } }
    val allUsersGroup by boolean()

    val teamForProject by readOnlyDelegate {
        ringTeamApi.getTeamProject(xdEntity)?.let { XodusDatabase.wrap(Project::class.java, it.entity) }
    }.filter(readAccess)

    /**
     * Returning true lets findSecured's check pass for every group of this class unless a subclass
     * overrides it.
     */
    override fun canAccess(): Boolean = true
}
