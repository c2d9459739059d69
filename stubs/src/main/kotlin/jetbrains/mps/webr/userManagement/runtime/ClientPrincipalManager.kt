// Stands in for the web framework's client principal manager: the remembered principal's cookie value, signed so that a client cannot forge it.
package jetbrains.mps.webr.userManagement.runtime

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.springframework.stereotype.Component

interface ClientPrincipalManager {
    /**
     * The cookie value for the principal; "" for none.
     */
    fun toCookieString(principal: Any?): String

    /**
     * The principal's id read back from a cookie value, or null when the value is absent or was
     * not made here.
     */
    fun fromCookieString(value: String?): Any?
}

/**
 * Keeps the principal's string form with an HMAC-SHA256 of it under a key made at start, so
 * cookies made before a restart no longer count.
 */
@Component
class SignedClientPrincipalManager : ClientPrincipalManager {
    private val key = SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, ALGORITHM)

    override fun toCookieString(principal: Any?): String {
        if (principal == null) return ""
        val id = principal.toString()
        return encoder.encodeToString(id.toByteArray(Charsets.UTF_8)) + "." + encoder.encodeToString(sign(id))
    }

    override fun fromCookieString(value: String?): Any? {
        val parts = value?.split('.')?.takeIf { it.size == 2 } ?: return null
        return try {
            val id = String(decoder.decode(parts[0]), Charsets.UTF_8)
            if (MessageDigest.isEqual(sign(id), decoder.decode(parts[1]))) id else null
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    private fun sign(id: String): ByteArray = Mac.getInstance(ALGORITHM).run {
        init(key)
        doFinal(id.toByteArray(Charsets.UTF_8))
    }

    companion object {
        private const val ALGORITHM = "HmacSHA256"
        private val encoder = Base64.getUrlEncoder().withoutPadding()
        private val decoder = Base64.getUrlDecoder()
    }
}
