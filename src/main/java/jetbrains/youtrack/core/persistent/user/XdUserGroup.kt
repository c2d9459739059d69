package jetbrains.youtrack.core.persistent.user

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

/**
 * A group of users. The all-users group holds every user.
 */
class XdUserGroup(entity: Entity) : XdEntity(entity) {

    companion object : XdNaturalEntityType<XdUserGroup>("UserGroup", LegacyStoreContainer), XdNaturalWrapper {
        override fun naturalWrap(entity: Entity): XdUserGroup = XdUserGroup(entity)

        fun new(name: String): XdUserGroup = new { this.name = name }

        fun find(name: String): XdUserGroup? = query(XdUserGroup::name eq name).firstOrNull()

        /**
         * The name of the all-users group in the current user's locale.
         */
        fun getAllUsersGroupInLocale(): String = localizer.localizedMsg(ALL_USERS_NAME_KEY)

        val allUsersGroupInLocale: String
            @JvmName("allUsersGroupInLocaleValue")
            get() = getAllUsersGroupInLocale()

        internal const val ALL_USERS_NAME_KEY = "youtrack.group.all_users_name"
    }

    var name by xdRequiredStringProp(unique = true)
    var description by xdStringProp()

    /**
     * Whether users who register join the group.
     */
    var addNewUser by xdBooleanProp()

    var allUsersGroup by xdBooleanProp()

    val users: XdMutableQuery<XdUser> by xdLink0_N(XdUser::groups, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * The issues that are visible to the group.
     */
    val securedIssues: XdMutableQuery<XdIssue> by xdLink0_N(XdIssue::permittedGroup, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * The users of the group; all users for the all-users group.
     */
    val aggregatedUsers: XdQuery<XdUser>
        get() = if (allUsersGroup) XdUser.allUsers else users

    val userCount: Int get() = aggregatedUsers.size()

    /**
     * Whether [user] may do the operation on the group.
     */
    fun isAccessible(operation: Operation, user: XdUser): Boolean = user.hasPermission(entityType, operation)
}
