/*
 * Selects which family of OAuth validation exception to build, depending on whether a failure
 * happened in an authorization request or a token request. Each constant sends the same four
 * failure kinds (missing parameter, invalid scope, unknown scope, unlicensed scope) to the
 * matching factory of either OAuthClientValidationException or OAuthTokenValidationException.
 * Callers pass a constant, as ResourceOwnerTokenHandler passes TOKEN, so one shared validation
 * path can raise the error type that fits the endpoint.
 */
package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.InvalidTokenScopeException
import com.intellij.hub.auth.OAuthClientValidationException
import com.intellij.hub.auth.OAuthTokenValidationException
import com.intellij.hub.auth.OAuthValidationException

enum class RequestType {
    /**
     * Authorization-endpoint failures map to OAuthClientValidationException factories.
     */
    AUTH {
        override fun missingParameter(name: String): OAuthValidationException {
            return OAuthClientValidationException.missingParameter(name)
        }

        override fun invalidScope(ex: InvalidTokenScopeException): OAuthClientValidationException {
            // A null exception message becomes an empty string, so the factory always receives a
            // non-null description.
            return OAuthClientValidationException.invalidScope(ex.message ?: "")
        }

        override fun unknownScope(scopes: MutableList<String>): OAuthClientValidationException {
            // The list is spread into varargs; an empty list yields a call with no scope
            // arguments.
            return OAuthClientValidationException.unknownScope(*scopes.toTypedArray())
        }

        override fun unlicensedScope(scope: String): OAuthValidationException {
            return OAuthClientValidationException.userHasNoLicense(scope)
        }
    },
    /**
     * Token-endpoint failures map to OAuthTokenValidationException factories.
     */
    TOKEN {
        override fun missingParameter(name: String): OAuthValidationException {
            return OAuthTokenValidationException.missingParameter(name)
        }

        override fun invalidScope(ex: InvalidTokenScopeException): OAuthTokenValidationException {
            return OAuthTokenValidationException.invalidScope(ex.message ?: "")
        }

        override fun unknownScope(scopes: MutableList<String>): OAuthTokenValidationException {
            return OAuthTokenValidationException.unknownScope(*scopes.toTypedArray())
        }

        override fun unlicensedScope(scope: String): OAuthValidationException {
            return OAuthTokenValidationException.userHasNoLicense(scope)
        }
    };

    abstract fun missingParameter(name: String): OAuthValidationException
    abstract fun invalidScope(ex: InvalidTokenScopeException): OAuthValidationException
    abstract fun unknownScope(scopes: MutableList<String>): OAuthValidationException
    abstract fun unlicensedScope(scope: String): OAuthValidationException
}
