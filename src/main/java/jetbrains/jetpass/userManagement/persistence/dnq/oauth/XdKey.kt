/*
 * Stores key pairs for signing tokens, with both keys as Base64 strings. The public and private
 * keys are decoded again on every read, and sign uses the private key with SHA-256 and the key's
 * own algorithm. current returns the key with the highest version and generates a new one when
 * none exists. Because version is set to the creation time in milliseconds, the highest version is
 * the newest key. find looks up the exact key that a given version names.
 */
package jetbrains.jetpass.userManagement.persistence.dnq.oauth

import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.xdRequiredBlobStringProp
import kotlinx.dnq.xdRequiredLongProp
import kotlinx.dnq.xdRequiredStringProp

/**
 * A key pair that signs tokens: DSA keys sign access tokens, RSA keys sign ID tokens. Its
 * [version] names it in the tokens it signs.
 */
class XdKey(entity: Entity) : XdEntity(entity) {
    /**
     * Serves both as the KeyFactory algorithm and as the suffix of the signature algorithm name.
     */
    var algorithm by xdRequiredStringProp()
    /**
     * Set to the creation time in milliseconds, so a newer key always has a higher version.
     */
    var version by xdRequiredLongProp()
    /**
     * Holds the X.509 encoding of the public key, in Base64.
     */
    var publicKeyB64String by xdRequiredBlobStringProp()
    /**
     * Holds the PKCS#8 encoding of the private key, in Base64.
     */
    private var privateKeyB64String by xdRequiredBlobStringProp()

    /**
     * Decoded and rebuilt on every read; nothing is cached.
     */
    val publicKey: PublicKey
        get() = KeyFactory.getInstance(algorithm).generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyB64String)))

    val privateKey: PrivateKey
        get() = KeyFactory.getInstance(algorithm).generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKeyB64String)))

    /**
     * The signature name is built from the algorithm, giving "SHA256withDSA" for a DSA key and
     * "SHA256withRSA" for an RSA key.
     */
    fun sign(data: ByteArray): ByteArray = Signature.getInstance("SHA256with$algorithm").run {
        initSign(privateKey)
        update(data)
        sign()
    }

    companion object : XdNaturalEntityType<XdKey>() {
        /**
         * Reading either property makes a key of that algorithm if none is stored.
         */
        val dsaKey: XdKey get() = current("DSA")
        val rsaKey: XdKey get() = current("RSA")

        /**
         * Needs an exact algorithm and version match; null when no such key is stored.
         */
        fun find(algorithm: String, version: Long): XdKey? = query((XdKey::algorithm eq algorithm) and (XdKey::version eq version)).firstOrNull()

        /**
         * The newest key of [algorithm], made if there is none.
         */
        fun current(algorithm: String): XdKey = query(XdKey::algorithm eq algorithm).sortedBy(XdKey::version, asc = false).firstOrNull()
                ?: KeyPairGenerator.getInstance(algorithm).apply { initialize(2048) }.generateKeyPair().let { pair ->
                    new {
                        this.algorithm = algorithm
                        // The creation time in milliseconds becomes the version that tokens name.
                        version = System.currentTimeMillis()
                        publicKeyB64String = Base64.getEncoder().encodeToString(pair.public.encoded)
                        privateKeyB64String = Base64.getEncoder().encodeToString(pair.private.encoded)
                    }
                }
    }
}
