// Stands in for the auth library's unsigned tokens (guest and permanent tokens) and scope encoding.
package com.intellij.hub.auth.oauth2.token

import com.intellij.hub.auth.InvalidTokenDataException
import com.intellij.hub.auth.InvalidTokenScopeException
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * The token of the guest: it names no one and carries no secret; "guest." and its issue time.
 */
object GuestToken {
    private const val PREFIX = "guest."

    fun encode(): String = PREFIX + java.lang.Long.toString(System.currentTimeMillis(), 36)

    fun isGuestTokenHeader(header: String?) = AccessToken.isBearer(header) && AccessToken.getBearerToken(header).startsWith(PREFIX)
}

/**
 * A token that a user makes to use from scripts: "perm:" and a secret that the server keeps.
 */
class PermanentToken(val secret: String) {
    fun encode() = PREFIX + secret

    companion object {
        private const val PREFIX = "perm:"

        fun isPermanentTokenHeader(header: String?) = AccessToken.isBearer(header) && AccessToken.getBearerToken(header).startsWith(PREFIX)

        fun decodeHeader(header: String?): PermanentToken {
            val secret = AccessToken.getBearerToken(header).removePrefix(PREFIX)
            if (secret.isEmpty() || secret == AccessToken.getBearerToken(header)) throw InvalidTokenDataException("Not a permanent token")
            return PermanentToken(secret)
        }
    }
}

/**
 * Scope entries travel URL-encoded.
 */
object ScopeUtil {
    fun encode(scope: String): String = URLEncoder.encode(scope, Charsets.UTF_8.name())

    fun decode(scope: String): String = try {
        URLDecoder.decode(scope, Charsets.UTF_8.name())
    } catch (e: IllegalArgumentException) {
        throw InvalidTokenScopeException("Malformed scope '$scope'")
    }
}
