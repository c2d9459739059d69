package jetbrains.youtrack.core.user

import jetbrains.youtrack.core.persistent.user.XdUser
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Makes random secrets and keeps users' passwords as salted hashes.
 */
object PasswordGenerator {
    private const val SECRET_BYTES = 24
    private val random = SecureRandom()

    /**
     * A random string, e.g. a salt or a password nobody is told.
     */
    fun generate(): String {
        val bytes = ByteArray(SECRET_BYTES)
        random.nextBytes(bytes)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    /**
     * Gives the user a random password, for accounts nobody logs in to.
     */
    fun generateFor(user: XdUser) {
        setFor(user, generate())
    }

    /**
     * Stores the hash of the password with the user's salt; a user without salt gets one.
     */
    fun setFor(user: XdUser, password: String) {
        val salt = user.salt ?: generate().also { user.salt = it }
        user.password = hash(salt, password)
    }

    /**
     * Whether [password] is the user's password.
     */
    fun matches(user: XdUser, password: String): Boolean {
        val salt = user.salt ?: return false
        return MessageDigest.isEqual(hash(salt, password).toByteArray(Charsets.UTF_8), user.password.toByteArray(Charsets.UTF_8))
    }

    /**
     * PBKDF2-HMAC-SHA256 of [password] with [salt]: 10000 rounds, 256 bits.
     */
    fun pbkdf2(password: String, salt: ByteArray): ByteArray =
            SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(PBEKeySpec(password.toCharArray(), salt, 10000, 256)).encoded

    private fun hash(salt: String, password: String): String {
        val digest = pbkdf2(password, salt.toByteArray(Charsets.UTF_8))
        return Base64.getEncoder().encodeToString(digest)
    }
}
