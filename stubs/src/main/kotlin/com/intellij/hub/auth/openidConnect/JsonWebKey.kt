// Stands in for the auth library's JSON web keys (RFC 7517) and key sets.
package com.intellij.hub.auth.openidConnect

import java.math.BigInteger

abstract class JsonWebKey(val kty: String, val use: String?, val alg: String?, val kid: String?) {
    open val fields: Map<String, Any?>
        get() = jsonMap("kty" to kty, "use" to use, "alg" to alg, "kid" to kid)

    fun toJsonString(): String = jsonOf(*fields.toList().toTypedArray())
}

class RSAJsonWebPublicKey(use: String?, alg: String?, kid: String?, val modulus: BigInteger, val exponent: BigInteger) : JsonWebKey("RSA", use, alg, kid) {
    override val fields: Map<String, Any?>
        get() = super.fields + jsonMap("n" to modulus.toUnsignedBytes().toBase64URL(), "e" to exponent.toUnsignedBytes().toBase64URL())

    /**
     * Big-endian bytes without the sign byte that [BigInteger.toByteArray] may add.
     */
    private fun BigInteger.toUnsignedBytes(): ByteArray = toByteArray().let { if (it.size > 1 && it[0] == 0.toByte()) it.copyOfRange(1, it.size) else it }
}

class JsonWebKeySet(val keys: List<JsonWebKey>) {
    fun toJsonString(): String = jsonOf("keys" to keys.map { it.fields })
}
