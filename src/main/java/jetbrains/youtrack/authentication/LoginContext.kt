package jetbrains.youtrack.authentication

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * This class contains common properties that could be used during authentication
 *
 */
class LoginContext(val login: String?, val password: String?) {
    /**
     * Instance of [XdUser] corresponding to the authenticated user in case of success of authentication attempt (null otherwise)
     */
    var user: XdUser? = null

    /**
     * The flag (`false` by default) which marks that authentication process is allowed for yt admin users only (externally set only).
     */
    var restrictToLowLevelAdmins = false
}
