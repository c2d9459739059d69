package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.api.authority.User
import jetbrains.jetpass.service.bean.HubRoles
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredStringProp

/**
 * Someone who signs in: a user, or the guest.
 */
abstract class XdBaseUser(entity: Entity) : XdAuthorityHolder(entity), User {
    var login by xdRequiredStringProp(trimmed = true)
    var visibleName by xdRequiredStringProp(trimmed = true)
    var banned by xdBooleanProp()

    /**
     * How the user signs in: the details of each authentication module.
     */
    val details: XdMutableQuery<XdBaseUserDetails> by xdChildren0_N(XdBaseUserDetails::user)
    val groups: XdMutableQuery<XdBaseUserGroup> by xdLink0_N(XdBaseUserGroup::users)

    val profile: UserProfile get() = UserProfile(this)

    /**
     * The user, the groups it is in with their parents, and the group of all users: whose roles
     * the user holds.
     */
    val authorityHolders: Sequence<XdAuthorityHolder>
        get() = sequenceOf(this) + groups.asSequence().flatMap { it.withParents } + XdAllUsersGroup.instance

    /**
     * Whether the user is a system administrator, in the global project.
     */
    val isAdmin: Boolean
        get() = authorityHolders.flatMap { it.roles.asSequence() }
                .any { it.project == XdRoots.getGlobalProject() && it.role.key == HubRoles.systemAdminRole.key }

    companion object : XdUUIDObjectEntityType<XdBaseUser>()
}

/**
 * What the user tells about themself: the email of the details they sign in with, and their
 * picture.
 */
class UserProfile(private val user: XdBaseUser) {
    val email: XdEmailContact? get() = user.details.asSequence().mapNotNull { it.emailContact }.firstOrNull()

    val avatar: Avatar? get() = (user as? XdUser)?.avatarUrl?.let { Avatar(it) }
}

class Avatar(private val url: String) {
    /**
     * The picture is not scaled: every size gets the same address.
     */
    fun getAvatarURL(width: Int?, height: Int?): String = url
}
