/*
 * Reads typed OAuth request parameters from a servlet request. Each parameter is parsed by its
 * type's fromString factory. A parse failure is reported as a client validation error that names
 * the parameter.
 */
package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.OAuthClientValidationException
import com.intellij.hub.auth.request.AuthRequestParameter.AccessType
import com.intellij.hub.auth.request.AuthRequestParameter.AuthMode
import com.intellij.hub.auth.request.AuthRequestParameter.RequestCredentials

import javax.servlet.http.HttpServletRequest

val HttpServletRequest.credentialsMode: RequestCredentials
    get() = getParam("request_credentials", RequestCredentials::fromString)

val HttpServletRequest.authMode: AuthMode
    get() = getParam("auth_mode", AuthMode::fromString)

val HttpServletRequest.accessType: AccessType
    get() = getParam("access_type", AccessType::fromString)


private fun <T> HttpServletRequest.getParam(
        paramName: String,
        factory: (String?) -> T
): T  {
    // The value is null when the parameter is absent, and it is passed to the factory unchanged.
    val value = getParameter(paramName)
    return try {
        factory(value)
    } catch (ex: IllegalArgumentException) {
        throw OAuthClientValidationException.invalidParameter(paramName)
    }
}
