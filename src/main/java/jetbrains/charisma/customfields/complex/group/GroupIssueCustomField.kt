/*
 * Resolves a group reference sent for an issue custom field into a stored UserGroup, and derives a
 * text key for that reference. Both methods adapt the incoming DatabaseEntity to a UserGroup view
 * and check which properties the client supplied, in a fixed order: id first, then ringId, then
 * name. When none of these is present, both throw BadRequestException with the same message.
 */
package jetbrains.charisma.customfields.complex.group

import javax.ws.rs.BadRequestException

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.common.EntityIssueCustomField
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.pojo.POJO
import jetbrains.gap.resource.pojo.adapt
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException

interface GroupIssueCustomField : EntityIssueCustomField<UserGroup> {

    override val valueClass get() = UserGroup::class.java

    /**
     * An id or a non-null ringId is resolved through UserGroup.find. A name is looked up with
     * XdUserGroup.find and the result is wrapped for the REST layer. An unknown name raises a
     * localized bad request that carries the name.
     */
    override fun findDatabaseEntity(value: DatabaseEntity): UserGroup? {
        val that = adapt(value as POJO, valueClass) as UserGroup
        return when {
            value.provides(DatabaseEntity::id) -> UserGroup.find(that)
            // A ringId that was provided but is null does not stop the search here: the name
            // branch is tried next.
            value.provides(UserGroup::ringId) && that.ringId != null -> UserGroup.find(that)
            value.provides(UserGroup::name) && that.name != null -> {
                val xdGroup = XdUserGroup.find(that.name!!)
                val group = xdGroup?.let { XodusDatabase.wrap(UserGroup::class.java, xdGroup.entity) as UserGroup }
                group ?: throw LocalizedBadRequestException("Principals.no_group_for_name", that.name)
            }
            else -> throw BadRequestException(Localization.norNameOrIdWereProvided())
        }
    }

    /**
     * Returns the key that findDatabaseEntity would use, in the same priority order, without
     * querying storage.
     */
    override fun tryGetIdentifier(value: DatabaseEntity): String {
        val that = adapt(value as POJO, valueClass) as UserGroup
        return when {
            value.provides(DatabaseEntity::id) -> value.id
            value.provides(UserGroup::ringId) && that.ringId != null -> that.ringId!!
            value.provides(UserGroup::name) && that.name != null -> that.name!!
            else -> throw BadRequestException(Localization.norNameOrIdWereProvided())
        }
    }
}
