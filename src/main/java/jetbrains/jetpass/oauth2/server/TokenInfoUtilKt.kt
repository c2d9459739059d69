/*
 * Turns the bearer token in a request's Authorization header into a TokenInfoJSON of client, user
 * and scope. The header is tested as a guest token first, then as a permanent token looked up by
 * its secret, and otherwise as a signed access token. Guest and permanent results take the app's
 * default service ID as client, and only the permanent branch sets an id.
 */
package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.InvalidTokenException
import com.intellij.hub.auth.TokenVerification
import com.intellij.hub.auth.oauth2.token.AccessToken
import com.intellij.hub.auth.oauth2.token.GuestToken
import com.intellij.hub.auth.oauth2.token.PermanentToken
import jetbrains.jetpass.auth.module.dnq.metrics.AuthMetrics
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.oauth2.rest.security.DefaultDSAPublicKeySource
import jetbrains.jetpass.rest.dto.TokenInfoJSON
import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.jetpass.spring.SpringUtils
import jetbrains.jetpass.userManagement.persistence.dnq.XdGuestUser
import jetbrains.jetpass.userManagement.persistence.dnq.persistentID
import jetbrains.jetpass.userManagement.persistence.dnq.oauth.XdPermanentToken
import kotlinx.dnq.query.asSequence
import javax.servlet.http.HttpServletRequest
import javax.ws.rs.NotAuthorizedException

/**
 * Spring beans resolved through delegates, shared by every call of tokenInfo.
 */
internal val jetPass: JetPassMainApp by SpringUtils.bean()
private val authMetrics: AuthMetrics by SpringUtils.bean()

val HttpServletRequest.tokenInfo: TokenInfoJSON
    get() {
        val authorizationHeader = this.getHeader("Authorization")

        // A header not in bearer form is rejected as a 401 carrying a Bearer challenge.
        if (!AccessToken.isBearer(authorizationHeader)) {
            throw NotAuthorizedException("Invalid authorization header: $authorizationHeader", "Bearer")
        }

        return if (GuestToken.isGuestTokenHeader(authorizationHeader)) {
            legacyTransactional {
                TokenInfoJSON().apply {
                    client = jetPass.defaultServiceID
                    user = XdGuestUser.instance.uuid
                    scope = emptyList()
                }
            }
        } else if (PermanentToken.isPermanentTokenHeader(authorizationHeader)) {

            // Counted before the lookup, so usage is recorded even when the secret turns out to be
            // unknown.
            authMetrics.incPermanentTokenClientsUsage()

            val permanentToken = PermanentToken.decodeHeader(authorizationHeader)

            legacyTransactional {
                // An unknown secret ends the request with an invalid permanent token error.
                val dbToken = XdPermanentToken.find(permanentToken.secret) ?: throw InvalidTokenException.invalidPermanentToken()
                TokenInfoJSON().apply {
                    id = dbToken.persistentID
                    client = jetPass.defaultServiceID
                    user = dbToken.user.uuid
                    scope = dbToken.scope.asSequence().map { it.uuid }.toList()
                }
            }
        } else {
            val accessToken = AccessToken.decodeHeader(authorizationHeader)
            // Expiry is checked before the signature, and the claims are copied only after both
            // checks return.
            TokenVerification.verifyExpiration(accessToken)
            TokenVerification.verifySignature(accessToken, DefaultDSAPublicKeySource)
            TokenInfoJSON().apply {
                client = accessToken.client
                user = accessToken.user
                scope = accessToken.scope.toList()
            }
        }
    }
