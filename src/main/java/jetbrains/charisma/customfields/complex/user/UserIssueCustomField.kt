/*
 * Turns a user value sent through the REST layer into a stored User, and pulls an identifier
 * string out of such a value, for user-typed issue custom fields. Both methods adapt the incoming
 * entity to User. Each then picks the first identifying property the client supplied. If none is
 * usable, it fails with a bad-request error.
 */
package jetbrains.charisma.customfields.complex.user

import javax.ws.rs.BadRequestException

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.common.EntityIssueCustomField
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.pojo.POJO
import jetbrains.gap.resource.pojo.adapt
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException

@Suppress("DEPRECATION_ERROR")
interface UserIssueCustomField : EntityIssueCustomField<User> {
    override val valueClass: Class<User>
        get() = User::class.java

    override fun findDatabaseEntity(value: DatabaseEntity): User? {
        val user = (value as POJO).adapt(valueClass)

        // Precedence is id, then ring id, then login. A ring id or login that was provided but is
        // null falls through to the next case.
        return when {
            value.provides(DatabaseEntity::id) -> User.find(user)
            value.provides(User::ringId) && user.ringId != null -> User.find(user)
            value.provides(User::login) && user.login != null -> {
                // The login is looked up among persisted users and the match is wrapped as a User.
                // An unknown login raises a localized bad request that names it.
                val user1 = XdUser.findUser(user.login!!)?.let { XodusDatabase.wrap(User::class.java, it.entity) }
                user1 ?: throw LocalizedBadRequestException("Principals.no_user_for_login", user.login)
            }
            else -> throw BadRequestException(Localization.norNameOrIdWereProvided())
        }
    }

    override fun tryGetIdentifier(value: DatabaseEntity): String {
        val user = (value as POJO).adapt(valueClass)

        // Unlike findDatabaseEntity, login is checked before ring id here. A value carrying both
        // therefore yields its login.
        return when {
            value.provides(DatabaseEntity::id) -> value.id
            value.provides(User::login) && user.login != null -> user.login!!
            value.provides(User::ringId) && user.ringId != null -> user.ringId!!
            else -> throw BadRequestException(Localization.norNameOrIdWereProvided())
        }
    }
}
