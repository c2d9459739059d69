/*
 * Error code with optional developer message, messages token and extra parameters.
 */
package jetbrains.jetpass.oauth2.server

data class AuthError(val code: String, val developerMessage: String? = null, val messagesToken: String? = null, val params: Map<String, String>? = null)
