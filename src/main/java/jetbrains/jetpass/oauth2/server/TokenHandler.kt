package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.OAuthValidationException
import com.intellij.hub.auth.oauth2.error.OAuthTokenErrorCode
import com.intellij.hub.auth.oauth2.token.AccessToken
import com.intellij.hub.core.Error
import javax.servlet.http.HttpServletRequest
import javax.ws.rs.core.Response
import jetbrains.jetpass.rest.common.toJSON

/**
 * Base for token-endpoint handlers: handleOAuthRequest asks the subclass to issue a token and
 * returns it as JSON with 200. Validation errors are rendered by handleOAuthError, which answers
 * invalid_client with 401 plus a Basic authentication challenge header and every other error code
 * with 400.
 */
abstract class TokenHandler : OAuth2RequestHandler() {
    /**
     * Shared by subclasses, which call it to mint access tokens in their issue implementations.
     */
    protected var tokenIssuer = AccessTokenIssuer()

    @Throws(OAuthValidationException::class)
    override fun handleOAuthRequest(request: HttpServletRequest): Response {
        val token = issue(request)
        return jsonResponse(Response.Status.OK, token.toJSON()).build()
    }

    @Throws(OAuthValidationException::class)
    protected abstract fun issue(request: HttpServletRequest): AccessToken

    override fun handleOAuthError(error: Error, request: HttpServletRequest): Response {
        val response = when {
            // Only the invalid_client code gets 401; the challenge header tells the client to
            // retry with Basic authentication.
            error.error == OAuthTokenErrorCode.INVALID_CLIENT.asciiCode ->
                jsonResponse(Response.Status.UNAUTHORIZED, error.toJSON())
                        .header(AUTHENTICATE_HEADER, "Basic realm=\"JetPass service\"")
            else ->
                jsonResponse(Response.Status.BAD_REQUEST, error.toJSON())
        }.build()
        return response
    }

    companion object {
        /**
         * Returns the builder rather than a Response so callers can add headers before build.
         */
        private fun jsonResponse(status: Response.Status, entity: Any): Response.ResponseBuilder =
                Response.status(status)
                        .entity(entity)
                        .type("application/json;charset=UTF-8")
        private const val AUTHENTICATE_HEADER = "WWW-Authenticate"
    }
}
