package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.OAuthValidationException
import com.intellij.hub.auth.oauth2.token.AccessToken
import javax.servlet.http.HttpServletRequest

/**
 * The client credentials grant: the client gets a token of its own, for the scope it asks.
 */
class ClientTokenHandler : TokenHandler() {
    @Throws(OAuthValidationException::class)
    override fun issue(request: HttpServletRequest): AccessToken {
        val client = request.authenticateClientFromHeader()
        return tokenIssuer.issue(client, null, request.getScope(RequestType.TOKEN, null, false))
    }
}
