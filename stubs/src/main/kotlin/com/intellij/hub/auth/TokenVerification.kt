// Stands in for the auth library's token checks: expiry and signature, through the JDK's signatures.
package com.intellij.hub.auth

import com.intellij.hub.auth.oauth2.token.AccessToken
import java.security.GeneralSecurityException
import java.security.Key
import java.security.PublicKey
import java.security.Signature

/**
 * The public keys that check token signatures, by key version.
 */
interface PublicKeySource {
    fun getPublicKey(version: Long): PublicKey?
}

object TokenVerification {
    /**
     * The JDK signature algorithm used with a key: SHA-256 with the key's algorithm.
     */
    fun signatureAlgorithm(key: Key): String = "SHA256with" + if (key.algorithm == "EC") "ECDSA" else key.algorithm

    fun verifyExpiration(token: AccessToken) {
        if (System.currentTimeMillis() >= token.data.expires) {
            throw InvalidTokenException("The token has expired")
        }
    }

    fun verifySignature(token: AccessToken, keys: PublicKeySource) {
        val key = keys.getPublicKey(token.version) ?: throw InvalidTokenException("Unknown key version ${token.version}")
        val valid = try {
            Signature.getInstance(signatureAlgorithm(key)).run {
                initVerify(key)
                update(token.data.bytes)
                verify(token.signature)
            }
        } catch (e: GeneralSecurityException) {
            false
        }
        if (!valid) {
            throw InvalidTokenException("Invalid token signature")
        }
    }
}
