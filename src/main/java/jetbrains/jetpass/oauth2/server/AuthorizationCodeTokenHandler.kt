/*
 * Exchanges an authorization code from a token request for an access token. The code is read from
 * the request and looked up in a one-time store. It decides which other parameters are required
 * and how the client is identified. After the code is checked against the client, redirect URI and
 * PKCE verifier, the token is issued, with an ID token for OpenID scopes and a refresh token for
 * offline codes.
 */
package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.OAuthTokenValidationException
import com.intellij.hub.auth.OAuthValidationException
import com.intellij.hub.auth.oauth2.token.AccessToken
import com.intellij.hub.auth.oauth2.token.RefreshToken

import javax.servlet.http.HttpServletRequest

import jetbrains.jetpass.core.store.OneTimeStore
import jetbrains.jetpass.spring.SpringUtils
import jetbrains.jetpass.userManagement.persistence.dnq.XdService
import jetbrains.jetpass.userManagement.persistence.dnq.oauth.XdRefreshToken

import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull

class AuthorizationCodeTokenHandler : TokenHandler() {
  private val authorizationCodeStore: OneTimeStore<AuthorizationCode> by SpringUtils.bean("authorizationCodeStoreDelegate", false)

  @Throws(OAuthValidationException::class)
  override fun issue(request: HttpServletRequest): AccessToken {
    val code = getAuthorizationCode(request)
    // redirect_uri is required only when the code recorded one; otherwise null is passed on.
    val redirectUri = if (code.hasRedirectUri()) request.getRequiredParameter("redirect_uri", RequestType.TOKEN) else null

    val codeVerifier = if (code.hasCodeChallenge()) request.getRequiredParameter("code_verifier", RequestType.TOKEN) else null
    // PKCE requests without an Authorization header identify the client by client_id
    val client = if (code.hasCodeChallenge() && request.getHeader("Authorization") == null) {
      // A trusted client may not fall back to client_id and must still authenticate through the
      // header, even with PKCE.
      if (code.client.trusted) throw OAuthTokenValidationException.missingAuthHeader()
      val clientServiceId = request.getRequiredParameter("client_id", RequestType.TOKEN)
      // client_id is matched against the service uuid, and no match fails with unknownService.
      XdService.all().firstOrNull(XdService::uuid eq clientServiceId) ?: throw OAuthTokenValidationException.unknownService(clientServiceId)
    } else request.authenticateClientFromHeader()

    // This check runs before anything is issued, so a mismatched client, redirect URI or verifier
    // produces no token.
    code.assertMatches(client, redirectUri, codeVerifier)

    val issuedToUser = code.session.user
    val issuedForScope = code.scope
    // The ID token is built from the code's own client, session and nonce.
    val idToken = if (code.isOpenIDScope) getIdToken(code.client, code.session, code.nonce, null, null, true) else null

    val accessToken = tokenIssuer.issue(client, issuedToUser, issuedForScope, idToken)

    if (code.isOffline) {
      // The refresh token records whether PKCE was used for this grant.
      val refreshToken = XdRefreshToken.emit(
        user = issuedToUser,
        client = client,
        scope = issuedForScope,
        hasCodeChallenge = code.hasCodeChallenge()
      )
      return RefreshToken(accessToken, refreshToken)
    }

    return accessToken
  }

  private fun getAuthorizationCode(request: HttpServletRequest): AuthorizationCode {
    val code = request.getRequiredParameter("code", RequestType.TOKEN)
    // A code that is not in the store fails with unknownAuthCode.
    return authorizationCodeStore.get(code) ?: throw OAuthTokenValidationException.unknownAuthCode()
  }
}
