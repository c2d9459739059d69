/*
 * A group is a holder whose members also hold its roles. The parent link forms a chain that
 * withParents walks upward, and XdBaseUser.authorityHolders uses that walk. Membership goes
 * through the users link, which is the other side of XdBaseUser.groups. XdAllUsersGroup is a
 * singleton whose contains answers true for every user, whatever the users link holds.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.api.authority.UserGroup
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.singleton.XdSingletonEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredStringProp

/**
 * A group of users; its members hold the roles of the group and of its parents.
 */
open class XdBaseUserGroup(entity: Entity) : XdAuthorityHolder(entity), UserGroup {
    override var name by xdRequiredStringProp(trimmed = true)

    /**
     * Whether new users join the group.
     */
    var autoJoin by xdBooleanProp()
    /**
     * With CLEAR, deleting the parent turns this group into a top-level group instead of deleting
     * it.
     */
    var parent: XdBaseUserGroup? by xdLink0_1(XdBaseUserGroup, onTargetDelete = OnDeletePolicy.CLEAR)
    val users: XdMutableQuery<XdBaseUser> by xdLink0_N(XdBaseUser::groups)
    var project: XdProject? by xdLink0_1(XdProject, onTargetDelete = OnDeletePolicy.CLEAR)

    override val isAutoJoin: Boolean get() = autoJoin

    /**
     * Starts with this group and follows parent links until one is null. For example, A with
     * parent B, where B has no parent, yields A then B.
     */
    val withParents: Sequence<XdBaseUserGroup> get() = generateSequence(this) { it.parent }

    /**
     * Checks only the users link; it is open so that subclasses can answer differently.
     */
    open fun contains(user: XdBaseUser): Boolean = user in users

    companion object : XdUUIDObjectEntityType<XdBaseUserGroup>()
}

/**
 * The group that every user is in.
 */
class XdAllUsersGroup(entity: Entity) : XdBaseUserGroup(entity) {
    /**
     * True for any user, even one absent from the users link.
     */
    override fun contains(user: XdBaseUser) = true

    companion object : XdSingletonEntityType<XdAllUsersGroup>() {
        val instance: XdAllUsersGroup get() = get()

        /**
         * Runs only when the singleton is first made, so later edits to its name or autoJoin are
         * kept.
         */
        override fun XdAllUsersGroup.initSingleton() {
            name = "All Users"
            autoJoin = true
        }
    }
}
