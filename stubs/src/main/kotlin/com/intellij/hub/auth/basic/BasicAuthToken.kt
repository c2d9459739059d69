// Stands in for the auth library's HTTP Basic credentials (RFC 7617).
package com.intellij.hub.auth.basic

import com.intellij.hub.auth.InvalidAuthorizationHeaderException
import com.intellij.hub.auth.InvalidTokenDataException
import java.util.Base64

class BasicAuthToken(val username: String, val password: String) {
    companion object {
        private const val BASIC = "Basic"

        fun isBasic(header: String?) = header != null && header.length > BASIC.length &&
                header.regionMatches(0, "$BASIC ", 0, BASIC.length + 1, ignoreCase = true)

        fun decodeHeader(header: String?): BasicAuthToken {
            if (!isBasic(header)) throw InvalidAuthorizationHeaderException("Not a basic authorization header")
            val decoded = try {
                String(Base64.getDecoder().decode(header!!.substring(BASIC.length + 1).trim()), Charsets.UTF_8)
            } catch (e: IllegalArgumentException) {
                throw InvalidTokenDataException("Basic credentials are not base64", e)
            }
            val colon = decoded.indexOf(':')
            if (colon < 0) throw InvalidTokenDataException("Basic credentials without a colon")
            return BasicAuthToken(decoded.substring(0, colon), decoded.substring(colon + 1))
        }
    }
}
