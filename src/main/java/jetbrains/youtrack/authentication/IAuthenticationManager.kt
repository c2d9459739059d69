package jetbrains.youtrack.authentication

/**
 * Signs users in by login and password.
 */
interface IAuthenticationManager {
    /**
     * Sets [LoginContext.user] to the user the context's login and password name, when they
     * match and the user may sign in; else leaves it null.
     */
    fun authenticate(context: LoginContext)
}
