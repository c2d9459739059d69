package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.OAuthTokenValidationException
import com.intellij.hub.auth.OAuthValidationException
import com.intellij.hub.auth.openidConnect.toBase64URL
import java.security.MessageDigest
import jetbrains.jetpass.userManagement.persistence.dnq.XdService

/**
 * A grant that the authorization endpoint gives: a client trades it once for an access token. With
 * a PKCE challenge (RFC 7636), only who knows the verifier can trade it.
 */
class AuthorizationCode(
        val client: XdService,
        val session: UserSession,
        val scope: Iterable<XdService>,
        private val redirectURI: String?,
        val isOffline: Boolean,
        val nonce: String?,
        val isOpenIDScope: Boolean,
        private val codeChallenge: String?,
        private val codeChallengeMethod: String
) {
    fun hasRedirectUri() = redirectURI != null

    fun hasCodeChallenge() = codeChallenge != null

    /**
     * @throws OAuthValidationException if the code was given to another client or for another
     * redirect URI, or the verifier does not answer its challenge
     */
    @Throws(OAuthValidationException::class)
    fun assertMatches(client: XdService, redirectUri: String?, codeVerifier: String?) {
        if (client != this.client) {
            throw OAuthTokenValidationException.wrongClient()
        }
        if (redirectUri != redirectURI) {
            throw OAuthTokenValidationException.invalidGrant()
        }
        if (codeChallenge != null) {
            val answer = if (codeChallengeMethod == "S256") {
                MessageDigest.getInstance("SHA-256").digest(codeVerifier!!.toByteArray(Charsets.US_ASCII)).toBase64URL()
            } else codeVerifier
            if (answer != codeChallenge) {
                throw OAuthTokenValidationException.invalidGrant()
            }
        }
    }
}
