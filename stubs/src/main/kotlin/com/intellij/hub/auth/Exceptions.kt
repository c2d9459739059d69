// Stands in for the auth library's exceptions: OAuth 2.0 request failures that carry their error, and token failures.
package com.intellij.hub.auth

import com.intellij.hub.auth.oauth2.error.OAuthClientErrorCode
import com.intellij.hub.auth.oauth2.error.OAuthTokenErrorCode
import com.intellij.hub.core.Error

open class OAuthValidationException(val error: Error, cause: Throwable? = null) : Exception(error.toString(), cause)

/**
 * A failed authorization request; its error goes back to the client's redirect URI or the error page.
 */
class OAuthClientValidationException(code: OAuthClientErrorCode, description: String) : OAuthValidationException(Error(code.asciiCode, description)) {
    companion object {
        fun requestNotSupported() = OAuthClientValidationException(OAuthClientErrorCode.REQUEST_NOT_SUPPORTED, "The request parameter is not supported")
        fun requestURINotSupported() = OAuthClientValidationException(OAuthClientErrorCode.REQUEST_URI_NOT_SUPPORTED, "The request_uri parameter is not supported")
        fun loginRequired() = OAuthClientValidationException(OAuthClientErrorCode.LOGIN_REQUIRED, "The user is not logged in")
        fun cantGiveGuestOfflineAccess() = OAuthClientValidationException(OAuthClientErrorCode.ACCESS_DENIED, "Offline access can't be given to the guest")
        fun userBanned() = OAuthClientValidationException(OAuthClientErrorCode.ACCESS_DENIED, "The user is banned")
        fun userHasNoLicense(service: String) = OAuthClientValidationException(OAuthClientErrorCode.ACCESS_DENIED, "The user has no license for $service")
        fun userEmailIsNotVerified() = OAuthClientValidationException(OAuthClientErrorCode.ACCESS_DENIED, "The user's email is not verified")
        fun userDistrusts() = OAuthClientValidationException(OAuthClientErrorCode.CONSENT_REQUIRED, "The user has not approved the client")
        fun authRequestDeclined() = OAuthClientValidationException(OAuthClientErrorCode.ACCESS_DENIED, "The user declined the request")
        fun unknownService(id: String) = OAuthClientValidationException(OAuthClientErrorCode.UNAUTHORIZED_CLIENT, "Unknown client $id")
        fun serviceHasNoRedirectURI(service: String, redirectUri: String) =
                OAuthClientValidationException(OAuthClientErrorCode.INVALID_REQUEST, "Client $service has no redirect URI to send '$redirectUri' to")
        fun unregisteredRedirectURI(service: String, redirectUri: String) =
                OAuthClientValidationException(OAuthClientErrorCode.INVALID_REQUEST, "Redirect URI '$redirectUri' is not registered for client $service")
        fun invalidResponseType(responseType: String?) =
                OAuthClientValidationException(OAuthClientErrorCode.UNSUPPORTED_RESPONSE_TYPE, "Unsupported response type '$responseType'")
        fun invalidCodeChallengeMethod(method: String?) =
                OAuthClientValidationException(OAuthClientErrorCode.INVALID_REQUEST, "Unsupported code challenge method '$method'")
        fun invalidParameter(name: String) = OAuthClientValidationException(OAuthClientErrorCode.INVALID_REQUEST, "Invalid value of parameter $name")
        fun missingParameter(name: String) = OAuthClientValidationException(OAuthClientErrorCode.INVALID_REQUEST, "Missing parameter $name")
        fun invalidScope(message: String) = OAuthClientValidationException(OAuthClientErrorCode.INVALID_SCOPE, message)
        fun unknownScope(vararg scope: String) = OAuthClientValidationException(OAuthClientErrorCode.INVALID_SCOPE, "Unknown scope ${scope.joinToString(" ")}")
    }
}

/**
 * A failed token request; its error goes back in the token response.
 */
class OAuthTokenValidationException(code: OAuthTokenErrorCode, description: String, cause: Throwable? = null) :
        OAuthValidationException(Error(code.asciiCode, description), cause) {
    companion object {
        fun missingAuthHeader() = OAuthTokenValidationException(OAuthTokenErrorCode.INVALID_CLIENT, "Client credentials are missing")
        fun invalidAuthHeader(cause: Throwable) = OAuthTokenValidationException(OAuthTokenErrorCode.INVALID_CLIENT, "Invalid authorization header: ${cause.message}", cause)
        fun unknownService(id: String) = OAuthTokenValidationException(OAuthTokenErrorCode.INVALID_CLIENT, "Unknown client $id")
        fun invalidServiceSecret() = OAuthTokenValidationException(OAuthTokenErrorCode.INVALID_CLIENT, "Invalid client secret")
        fun unknownAuthCode() = OAuthTokenValidationException(OAuthTokenErrorCode.INVALID_GRANT, "Unknown authorization code")
        fun unknownRefreshToken() = OAuthTokenValidationException(OAuthTokenErrorCode.INVALID_GRANT, "Unknown refresh token")
        fun wrongClient() = OAuthTokenValidationException(OAuthTokenErrorCode.INVALID_GRANT, "The grant was issued to another client")
        fun bannedUser() = OAuthTokenValidationException(OAuthTokenErrorCode.INVALID_GRANT, "The user is banned")
        fun twoFactorAuthenticationRequired() = OAuthTokenValidationException(OAuthTokenErrorCode.INVALID_GRANT, "Two-factor authentication is required")
        fun userEmailIsNotVerified() = OAuthTokenValidationException(OAuthTokenErrorCode.INVALID_GRANT, "The user's email is not verified")
        fun invalidCredentials() = OAuthTokenValidationException(OAuthTokenErrorCode.INVALID_GRANT, "Invalid user name or password")
        fun invalidGrant() = OAuthTokenValidationException(OAuthTokenErrorCode.INVALID_GRANT, "Unsupported or missing grant type")
        fun unsupportedGrantType(grantType: String) = OAuthTokenValidationException(OAuthTokenErrorCode.UNSUPPORTED_GRANT_TYPE, "Unsupported grant type $grantType")
        fun missingParameter(name: String) = OAuthTokenValidationException(OAuthTokenErrorCode.INVALID_REQUEST, "Missing parameter $name")
        fun inaccessibleScope() = OAuthTokenValidationException(OAuthTokenErrorCode.INVALID_SCOPE, "The requested scope exceeds the granted scope")
        fun invalidScope(message: String) = OAuthTokenValidationException(OAuthTokenErrorCode.INVALID_SCOPE, message)
        fun unknownScope(vararg scope: String) = OAuthTokenValidationException(OAuthTokenErrorCode.INVALID_SCOPE, "Unknown scope ${scope.joinToString(" ")}")
        fun userHasNoLicense(service: String) = OAuthTokenValidationException(OAuthTokenErrorCode.INVALID_SCOPE, "The user has no license for $service")
    }
}

/**
 * A token or credentials that can't be used.
 */
open class InvalidTokenException(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    companion object {
        fun basicAuthDisabled() = InvalidTokenException("Basic authorization is disabled")
        fun invalidPermanentToken() = InvalidTokenException("Invalid permanent token")
    }
}

class InvalidAuthorizationHeaderException(message: String?) : InvalidTokenException(message)

class InvalidTokenDataException(message: String?, cause: Throwable? = null) : InvalidTokenException(message, cause)

class InvalidTokenScopeException(message: String?) : InvalidTokenException(message)
