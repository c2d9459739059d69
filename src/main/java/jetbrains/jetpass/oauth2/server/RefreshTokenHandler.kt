/*
 * Serves the refresh_token grant. It finds the refresh token named in the request, works out the
 * calling client, and checks that this client owns the token, that the requested scope matches it
 * and that the user is not banned. Only after all checks pass is the token marked accessed and a
 * new access token issued.
 */
package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.OAuthTokenValidationException
import com.intellij.hub.auth.OAuthValidationException
import com.intellij.hub.auth.oauth2.token.AccessToken

import javax.servlet.http.HttpServletRequest
import javax.ws.rs.core.HttpHeaders

import jetbrains.jetpass.userManagement.persistence.dnq.XdService
import jetbrains.jetpass.userManagement.persistence.dnq.oauth.XdRefreshToken

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull

class RefreshTokenHandler : TokenHandler() {

    @Throws(OAuthValidationException::class)
    override fun issue(request: HttpServletRequest): AccessToken {
        val refreshToken = request.refreshToken
        // A PKCE token sent without an Authorization header identifies its client by the client_id
        // parameter, unless that client is trusted, which must still send the header; otherwise
        // the client is authenticated from the header.
        val client =
                if (refreshToken.pkce && request.getHeader(HttpHeaders.AUTHORIZATION) == null)
                    if (refreshToken.client.trusted) throw OAuthTokenValidationException.missingAuthHeader()
                    else request.getRequiredParameter("client_id", RequestType.TOKEN).run {
                        XdService.all().firstOrNull(XdService::uuid eq this) ?: throw OAuthTokenValidationException.unknownService(this)
                    }
                else request.authenticateClientFromHeader()
        if (refreshToken.client != client) {
            throw OAuthTokenValidationException.wrongClient()
        }

        val scope = request.getScope(RequestType.TOKEN, refreshToken.user, false)
        if (!refreshToken.matches(scope)) {
            throw OAuthTokenValidationException.inaccessibleScope()
        }
        if (refreshToken.user.banned) {
            throw OAuthTokenValidationException.bannedUser()
        }

        refreshToken.access()
        // An empty requested scope falls back to the refresh token's full stored scope.
        return tokenIssuer.issue(refreshToken.client, refreshToken.user, if (scope.isEmpty()) refreshToken.scope.asSequence().toList() else scope)
    }

    val HttpServletRequest.refreshToken: XdRefreshToken
        get() {
            val value = getRequiredParameter("refresh_token", RequestType.TOKEN)
            // An unknown token value fails with unknownRefreshToken instead of returning null.
            val token = XdRefreshToken.getAccessToken(value) ?: throw OAuthTokenValidationException.unknownRefreshToken()
            return token
        }
}
