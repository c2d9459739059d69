package jetbrains.jetpass.dao.dnq.api.authority.login

import jetbrains.jetpass.auth.module.dnq.authentication.AuthenticationException

/**
 * Sign-in failed in several authentication modules; [errorListToken] names the list of their
 * errors in the store of messages that the pages show.
 */
class AggregateAuthenticationException(message: String?, code: String?, val errorListToken: String?) : AuthenticationException(message, code)
