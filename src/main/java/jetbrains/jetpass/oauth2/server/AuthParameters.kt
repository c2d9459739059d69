/*
 * Immutable bundle of one authorization request's inputs; only redirect URI, nonce and code
 * challenge may be absent, while the challenge method is always given.
 */
package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.request.AuthRequestParameter
import jetbrains.jetpass.userManagement.persistence.dnq.XdService

class AuthParameters(
    val client: XdService,
    val scope: Iterable<XdService>,
    val isOpenIdScope: Boolean,
    val session: UserSession,
    val accessType: AuthRequestParameter.AccessType,
    val redirectURI: String?,
    val nonce: String?,
    val codeChallenge: String?,
    val codeChallengeMethod: String
)
