package jetbrains.youtrack.authentication

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.user.PasswordGenerator
import org.springframework.stereotype.Component

/**
 * Checks the password against the one kept in this database; banned users don't sign in, and
 * when the context asks for administrators, nobody else does.
 */
@Component("authenticationManager")
class AuthenticationManager : IAuthenticationManager {
    override fun authenticate(context: LoginContext) {
        val login = context.login?.takeIf { it.isNotEmpty() } ?: return
        val password = context.password ?: return
        val user = XdUser.findUser(login) ?: return
        if (user.banned || !PasswordGenerator.matches(user, password)) return
        if (context.restrictToLowLevelAdmins && !user.hasPermission(Permission.ADMIN_UPDATE_APP)) return
        context.user = user
    }
}
