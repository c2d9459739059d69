package jetbrains.jetpass.auth.module.dnq.authentication

import jetbrains.jetpass.dao.api.DataAccessException

/**
 * Sign-in failed.
 */
open class AuthenticationException(message: String?, code: String?, parameters: Map<String, String>? = null) : DataAccessException(message, code, parameters)

/**
 * The password was right, and the user's second factor is still to be checked.
 */
class SecondFactorRequiredException(message: String?, code: String?) : AuthenticationException(message, code)
