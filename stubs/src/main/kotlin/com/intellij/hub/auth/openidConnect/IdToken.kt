// Stands in for the auth library's OpenID Connect ID token: a JSON web token signed with an asymmetric key through the JDK.
package com.intellij.hub.auth.openidConnect

import java.net.URI
import java.security.PrivateKey
import java.security.Signature
import java.util.Date

/**
 * Signs with [privateKey] through the JDK algorithm [jcaAlgorithm]; [alg] and [kid] name the
 * algorithm and key in the token header.
 */
class AsymmetricKeySignatureCalculator(val alg: String, val kid: String, private val jcaAlgorithm: String, private val privateKey: PrivateKey) {
    fun sign(content: ByteArray): ByteArray = Signature.getInstance(jcaAlgorithm).run {
        initSign(privateKey)
        update(content)
        sign()
    }
}

class IdToken(
        val userInfo: UserInfo,
        val issuer: URI,
        val audience: Array<String>,
        val expiration: Date,
        val issuedAt: Date,
        val authTime: Date?,
        val nonce: String?,
        val accessTokenHash: String?,
        val codeHash: String?
) {
    val claims: Map<String, Any?>
        get() = jsonMap(
                "iss" to issuer.toString(),
                "aud" to if (audience.size == 1) audience[0] else audience.toList(),
                "exp" to expiration.time / 1000,
                "iat" to issuedAt.time / 1000,
                "auth_time" to authTime?.let { it.time / 1000 },
                "nonce" to nonce,
                "at_hash" to accessTokenHash,
                "c_hash" to codeHash) + userInfo.claims

    /**
     * The compact serialization: base64url header, claims and signature joined by dots.
     */
    fun signAndEncode(calculator: AsymmetricKeySignatureCalculator): String {
        val header = jsonOf("alg" to calculator.alg, "typ" to "JWT", "kid" to calculator.kid)
        val body = jsonOf(*claims.toList().toTypedArray())
        val content = header.toByteArray(Charsets.UTF_8).toBase64URL() + "." + body.toByteArray(Charsets.UTF_8).toBase64URL()
        return content + "." + calculator.sign(content.toByteArray(Charsets.US_ASCII)).toBase64URL()
    }
}
