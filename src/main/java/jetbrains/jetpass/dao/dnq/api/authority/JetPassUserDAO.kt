/*
 * Makes and changes users from UserJSON items. Creation is checked first by assertCreatable; then
 * createEntity makes the user and adds it to the auto-join groups. updateEntity copies the fields
 * that are set. Permissions are checked in the global project, since no project function is given.
 */
package jetbrains.jetpass.dao.dnq.api.authority

import jetbrains.jetpass.api.authority.User
import jetbrains.jetpass.dao.api.DataAccessException
import jetbrains.jetpass.dao.dnq.api.EntitySecurity
import jetbrains.jetpass.dao.dnq.api.JetPassMutableDAO
import jetbrains.jetpass.pojo.api.authority.profile.LoginUtils
import jetbrains.jetpass.rest.dto.UserJSON
import jetbrains.jetpass.service.bean.HubPermissions
import jetbrains.jetpass.userManagement.persistence.dnq.XdAllUsersGroup
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUserGroup
import jetbrains.jetpass.userManagement.persistence.dnq.XdUser
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query

class JetPassUserDAO : JetPassMutableDAO<User, XdUser>(XdUser) {
    override val security = EntitySecurity<XdUser>(HubPermissions.createUserPermission, HubPermissions.updateUserPermission)

    /**
     * Exact login match; the first one found if there are several.
     */
    fun getByLogin(login: String): XdUser? = XdUser.query(XdUser::login eq login).firstOrNull()

    override fun assertCreatable(item: User) {
        // Checks run in order: valid login, login free, then permission. An item that isn't a
        // UserJSON has no login and fails the first check.
        val login = (item as? UserJSON)?.login
        if (login == null || !LoginUtils.isValidLogin(login)) throw DataAccessException("Invalid login '$login'", "login.invalid")
        if (getByLogin(login) != null) throw DataAccessException("Login $login is taken", "login.taken")
        super.assertCreatable(item)
    }

    /**
     * A new user joins the groups that take new users.
     */
    override fun createEntity(item: User): XdUser = XdUser.new((item as UserJSON).login!!).also { user ->
        XdBaseUserGroup.query(XdBaseUserGroup::autoJoin eq true).asSequence().filter { it !is XdAllUsersGroup }.forEach { it.users.add(user) }
    }

    override fun updateEntity(xd: XdUser, item: User) {
        // Only name and banned are copied, and a null field leaves the user's value as it is.
        val json = item as? UserJSON ?: return
        json.name?.let { xd.visibleName = it }
        json.banned?.let { xd.banned = it }
    }
}
