/*
 * Sets up and serves the core accounts. On init it builds the default permission scheme with one
 * group per built-in role, a guest user, a registered-users group and a root account. Afterwards
 * it looks up guest and root and checks cookie logins. It also resets the root password when a
 * listener event and a system property call for it.
 */
package jetbrains.charisma.service

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.UUID

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.ApplicationStateListener
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.DefaultPermissionScheme
import jetbrains.youtrack.core.security.DefaultRole
import jetbrains.youtrack.core.security.security

import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@Component("userService")
class UserService : ApplicationStateListener {

    fun init() {
        val dps = DefaultPermissionScheme()
        for (role in DefaultRole.values()) {
            dps.addPermissionGroup(role)
        }
        val serverLocale = xdApplicationMetaData.localeNoTransaction
        dps.addUser("guest", "guest", localizer.getMsgInLocale("youtrack.user.guest.name", serverLocale), null, false)
        val rootLogin = ConfigurationParameter.getParameter("jetbrains.youtrack.root.login", "root")

        // Hosted instances get a random root password; self-hosted ones take it from
        // configuredRootPassword.
        val rootPassword: String = if (ConfigurationUtil.isYoutrackHosted) {
            UUID.randomUUID().toString()
        } else {
             configuredRootPassword
        }
        dps.addUserGroup("Registered Users" , null, null, true)
        // The scheme is installed before root is created, and rootLogin is passed both as the
        // login and as the third argument.
        security.initPermissionScheme(dps)
        security.createRoot(rootLogin, rootPassword, rootLogin)
    }

    fun restoreRoot(password: String) {
        // Passes the default root password together with the new one to the security layer.
        security.restoreRoot(DEFAULT_ROOT_PASSWORD, password)
    }

    fun checkGuest(): XdUser? {
        return XdUser.query(XdUser::login eq "guest").firstOrNull()
    }

    val guest: XdUser
        get() = security.guest

    fun isGuest(user : XdUser) = guest == user

    fun getRoot(): XdUser {
        return security.root
    }

    fun loginUserUsingCookies(login: String?, hashedPassword: String?): XdUser? {
        // The guest login is accepted before the emptiness check, so it needs no password.
        if ("guest" == login) {
            return guest
        }
        if (login == null || login.isEmpty() || hashedPassword == null || hashedPassword.isEmpty()) {
            return null
        }
        val user = XdUser.query(XdUser::login eq login).firstOrNull()
        // The cookie value is compared with the stored password as UTF-8 bytes using
        // MessageDigest.isEqual, whose time does not depend on where the bytes differ. An unknown
        // login leaves user null and falls through to a null result.
        if (user != null &&
                !MessageDigest.isEqual(hashedPassword.toByteArray(StandardCharsets.UTF_8), user.password.toByteArray(StandardCharsets.UTF_8))) {
            return null
        }
        // A user whose password matches is still refused if banned.
        return if (user != null && user.banned) null else user
    }

    override fun changed(newState: ApplicationState) {
        // The reset happens only on the HUB_INTEGRATION_STARTED transition and only if either
        // system property is "true". It runs in its own transaction.
        if (newState == ApplicationState.HUB_INTEGRATION_STARTED && (java.lang.Boolean.getBoolean("jetbrains.charisma.restoreRootPassword") || java.lang.Boolean.getBoolean("jetbrains.youtrack.admin.restore"))) {
            transactional {
                restoreRoot(configuredRootPassword)
            }
        }
    }

    companion object {

        private const val DEFAULT_ROOT_PASSWORD = "root"

        /**
         * The root password of a self-hosted start: the last set key of the override setting, else a
         * random one that nobody knows until that setting gives another.
         */
        private val configuredRootPassword: String
            get() = ConfigurationParameter.ROOT_PASSWORD.key.mapNotNull { ConfigurationParameter.getParameter(it) }.lastOrNull()
                    ?: UUID.randomUUID().toString()
    }
}
