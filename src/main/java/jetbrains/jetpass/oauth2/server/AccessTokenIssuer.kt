/*
 * Builds a signed access token by packing the configured token lifetime, the client, the user if
 * any, an optional ID token and the scope services' uuids into token data. It then signs the
 * data's bytes with the current DSA key and keeps that key's version with the signature.
 */
package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.oauth2.token.AccessToken
import com.intellij.hub.auth.oauth2.token.AccessTokenData
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUser
import jetbrains.jetpass.userManagement.persistence.dnq.XdInternalSettings
import jetbrains.jetpass.userManagement.persistence.dnq.XdService
import jetbrains.jetpass.userManagement.persistence.dnq.oauth.XdKey

class AccessTokenIssuer {
    /**
     * A null user gives token data with a null user uuid, and an empty scope adds no scope
     * entries.
     */
    fun issue(client: XdService, user: XdBaseUser?, scope: Iterable<XdService>, idToken: String? = null): AccessToken {
        return AccessTokenData(
                XdInternalSettings.instance.tokenInterval,
                client.uuid,
                user?.uuid,
                idToken,
                *scope.map { it.uuid }.toTypedArray()
        ).let { data ->
            XdKey.dsaKey.let { AccessToken(data, it.version, it.sign(data.bytes)) }
        }
    }
}
