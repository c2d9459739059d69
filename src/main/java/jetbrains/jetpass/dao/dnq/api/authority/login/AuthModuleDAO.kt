package jetbrains.jetpass.dao.dnq.api.authority.login

import jetbrains.jetpass.api.authority.User
import jetbrains.jetpass.auth.module.core.dnq.xd.XdCoreAuthModule
import jetbrains.jetpass.auth.module.dnq.authentication.AuthenticationException
import jetbrains.jetpass.auth.module.dnq.authentication.SecondFactorRequiredException
import jetbrains.jetpass.dao.dnq.LogMarkers
import jetbrains.jetpass.userManagement.persistence.dnq.XdLoginUserDetails
import jetbrains.jetpass.userManagement.persistence.dnq.XdUser
import mu.KLogging

/**
 * Signs users in through the authentication modules: the core module checks logins and passwords
 * of its own.
 */
class AuthModuleDAO {
    /**
     * The user of [login] and [password]. A user with a second factor is signed in by this alone
     * only once [secondFactorChecked].
     *
     * @throws AuthenticationException if the module is disabled, the login or password is wrong,
     * the user is banned, or the second factor is still to be checked
     */
    fun loginUser(login: String, password: String, clientId: String?, userAgent: String?, remoteAddr: String?, secondFactorChecked: Boolean): User {
        val module = XdCoreAuthModule.instance
        val details = XdLoginUserDetails.find(login, module)?.takeIf { !module.disabled && it.checkPassword(password) }
        if (details == null) {
            logger.info(LogMarkers.LOGIN_AUDIT, "Failed login of $login to $clientId from $remoteAddr")
            throw AuthenticationException("Invalid login or password", "login.failed")
        }
        val user = details.user
        if (user.banned) {
            logger.info(LogMarkers.LOGIN_AUDIT, "Banned user $login [${user.uuid}] was refused login from $remoteAddr")
            throw AuthenticationException("User $login is banned", "user.banned")
        }
        if (!secondFactorChecked && user is XdUser && (user.twoFactorAuthentication?.enabled == true || user.webauthnDevice?.enabled == true)) {
            throw SecondFactorRequiredException("User $login signs in with a second factor", "second.factor.required")
        }
        logger.info(LogMarkers.LOGIN_AUDIT, "User $login [${user.uuid}] logged in to $clientId from $remoteAddr ($userAgent)")
        return user
    }

    companion object : KLogging()
}
