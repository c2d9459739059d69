/*
 * Stores a password as a random salt and its PBKDF2 hash, each in Base64 and joined by a dot.
 * checkPassword splits that string and recomputes the hash with the stored salt. setPassword also
 * renews the details' cookie secret. new reuses the details found for the same login and module,
 * so calling it again resets the password instead of adding a second record.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.auth.module.core.dnq.xd.XdCoreAuthModule
import jetbrains.youtrack.core.user.PasswordGenerator
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp

/**
 * A login and password of the core authentication module; the password is kept as a salted hash.
 */
class XdLoginUserDetails(entity: Entity) : XdBaseUserDetails(entity) {
    var login by xdRequiredStringProp(trimmed = true)
    private var passwordHash by xdRequiredStringProp()
    var authModule: XdCoreAuthModule by xdLink1(XdCoreAuthModule)

    fun setPassword(password: String) {
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        // A 16-byte salt encodes to 24 characters ending in "==". Standard Base64 never uses '.',
        // so the dot splits the value into exactly the salt and the hash.
        passwordHash = encoder.encodeToString(salt) + "." + encoder.encodeToString(PasswordGenerator.pbkdf2(password, salt))
        // Renewing the secret makes cookies issued before the password change stop working.
        renewSecret()
    }

    fun checkPassword(password: String): Boolean {
        // The salt is read back from the stored value, so the same password produces the same hash
        // as when it was set.
        val (salt, hash) = passwordHash.split('.').map { Base64.getDecoder().decode(it) }
        // MessageDigest.isEqual compares every byte, so the time it takes does not depend on where
        // the two hashes first differ.
        return MessageDigest.isEqual(hash, PasswordGenerator.pbkdf2(password, salt))
    }

    companion object : XdUUIDObjectEntityType<XdLoginUserDetails>() {
        private val encoder = Base64.getEncoder()

        /**
         * Queries by login, then filters by module in memory, because one login may exist in
         * several modules.
         */
        fun find(login: String, module: XdCoreAuthModule): XdLoginUserDetails? =
                query(XdLoginUserDetails::login eq login).asSequence().firstOrNull { it.authModule == module }

        /**
         * The details of [login] in [module], made if there are none, with [password] set.
         */
        fun new(login: String, password: String, module: XdCoreAuthModule): XdLoginUserDetails =
                (find(login, module) ?: new {
                    // Only newly made details get the login and module; both new and found details
                    // then get the password, and with it a fresh secret.
                    this.login = login
                    authModule = module
                }).apply { setPassword(password) }
    }
}
