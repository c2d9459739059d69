/*
 * Seals cookie data into a string and opens it again with AES-GCM, under a key derived from a
 * secret the caller passes in. getEncoder wraps a CookieData in an Encoder. Its encode serializes
 * the issue time, session flag and Base64 details, encrypts them behind a fresh IV, and prefixes
 * the plain Base64 details. getDecoder splits such a string into a Decoder, whose decode reverses
 * the steps and returns null on a failed tag or a details mismatch. Both subclasses share
 * initCipher and the CookieData encode/decode extensions.
 */
package jetbrains.jetpass.oauth2.server

import java.security.GeneralSecurityException
import java.security.SecureRandom
import java.security.SignatureException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.xml.bind.DatatypeConverter
import jetbrains.exodus.core.crypto.MessageDigestUtil
import mu.KLogging
import org.apache.commons.lang.RandomStringUtils
import org.joda.time.DateTime
import org.joda.time.Seconds

/**
 * The class encode/decode a cookie data:
 *
 * # Structure of encoded data is:
 *      $DataToEncode = $TIMESTAMP . '.' . $SESSION_FLAG . '.' . $BASE64($DETAILS);
 *      $EncodedData = $BASE64($DETAILS) . '.' . $BASE64($IV . ENCRYPT($DataToEncode));
 *
 * # Using constants:
 *      $TIMESTAMP = issue time in milliseconds
 *      $SESSION_FLAG = 'session' | ''
 *      $DELIMITER = '.'
 *      $IV = 12 random bytes; ENCRYPT is AES-GCM, so a changed cipher text fails to decode
 *
 * # Details prefix
 * The plain details prefix of the encoded data must match the details inside the
 * encrypted part, otherwise the decoded cookie is rejected.
 *
 */
abstract class CookieHandler {
    companion object : KLogging() {
        private val DELIMITER = '.'
        /**
         * The dot is escaped because split treats this as a regex, where a bare dot matches any
         * character.
         */
        private val SPLIT_PATTERN = "\\" + DELIMITER
        private val SESSION = "session"
        private const val IV_LENGTH = 12
        private const val TAG_LENGTH = 16
        /**
         * Sixteen random letters and digits drawn once when the companion loads, so cookies sealed
         * with it cannot be decoded after a restart.
         */
        val GUEST_SECRET = RandomStringUtils.random(16, 0, 0, true, true, null, SecureRandom())

        fun getDecoder(data: String): CookieHandler.Decoder? {
            // Trailing empty blocks are dropped, so "a.b." still counts as two blocks, while
            // "a.b.c" gives three and yields null.
            val blocks = data.split(SPLIT_PATTERN.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (blocks.size == 2) {
                // The plain prefix only becomes the expected details; decode checks it against the
                // encrypted copy.
                val detailsUUID = String(DatatypeConverter.parseBase64Binary(blocks[0]))
                val result = DatatypeConverter.parseBase64Binary(blocks[1])
                return CookieHandler.Decoder(detailsUUID, result)
            } else {
                logger.warn { "Invalid cookie value \"$data\"" }
                return null
            }
        }

        fun getEncoder(data: CookieHandler.CookieData): CookieHandler.Encoder {
            return CookieHandler.Encoder(data.details, data)
        }
    }

    /**
     * Decoder.decode passes this into the CookieData it returns, so it sets the max ages of
     * decoded cookies.
     */
    var maxAgeInfo: MaxAgeInfo = PersistentMaxAgeInfo()

    class Encoder(val detailsUUID: String, private val data: CookieHandler.CookieData) : CookieHandler() {

        fun encode(secret: String): String {
            // Each call draws its own 12-byte nonce and stores it in front of the cipher text,
            // where the decoder finds it.
            val iv = ByteArray(IV_LENGTH).also { SecureRandom().nextBytes(it) }
            val cipher = initCipher(Cipher.ENCRYPT_MODE, secret, iv)
            try {
                val content = this.data.encode().toByteArray()
                // The layout is the IV, then the cipher text with GCM's 16-byte tag appended, e.g.
                // 40 content bytes give 12 + 40 + 16 = 68 bytes.
                val encodedContent = iv + cipher.doFinal(content)
                logger.trace({ "Data length encoded result: " + encodedContent.size })
                val resultBuilder = StringBuilder(DatatypeConverter.printBase64Binary(this.detailsUUID.toByteArray()))
                        .append('.').append(DatatypeConverter.printBase64Binary(encodedContent))
                return resultBuilder.toString()
            } catch (ex: GeneralSecurityException) {
                throw RuntimeException("Failed to encode cookie", ex)
            }

        }
    }

    class Decoder(val detailsUUID: String, private val data: ByteArray) : CookieHandler() {

        fun decode(secret: String): CookieHandler.CookieData? {
            // Zero-padded to the IV and the tag, so too short a value fails the tag check
            val sealed = data.copyOf(maxOf(data.size, IV_LENGTH + TAG_LENGTH))
            // The first 12 bytes are the IV that the encoder stored.
            val cipher = initCipher(Cipher.DECRYPT_MODE, secret, sealed.copyOf(IV_LENGTH))
            try {
                logger.trace({ "Data length to decode: " + data.size })
                // doFinal verifies the tag and throws AEADBadTagException, a
                // GeneralSecurityException, if any byte changed.
                val content = cipher.doFinal(sealed, IV_LENGTH, sealed.size - IV_LENGTH)
                // A wrong block count raises SignatureException, which is also a
                // GeneralSecurityException, so it ends in null too.
                val cookieData = String(content).decode(maxAgeInfo)
                // Rejects an authentic seal whose inner details differ from the plain prefix, e.g.
                // a prefix put in front of another cookie's cipher text.
                if (cookieData.details != this.detailsUUID) {
                    logger.error { "Secret was compromised for details: $detailsUUID" }
                    return null
                }
                return cookieData
            } catch (ex: GeneralSecurityException) {
                // The stack trace is logged only when the trace level is on.
                if (logger.isTraceEnabled) {
                    logger.info(ex) { "Failed to decode cookie data. ${ex.message}" }
                } else {
                    logger.info { "Failed to decode cookie data. ${ex.message}" }
                }
            }
            return null
        }
    }

    /**
     * Used by both subclasses; a JCE failure is rethrown as RuntimeException.
     */
    fun initCipher(mode: Int, secret: String, iv: ByteArray): Cipher = try {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        logger.trace({ "Algorithm: " + cipher.algorithm })
        // SHA-256 of the secret gives a 256-bit AES key
        val secretKey = SecretKeySpec(MessageDigestUtil.sha256(secret.toByteArray()), "AES")
        // The tag length is given in bits, so 16 bytes give 128.
        cipher.init(mode, secretKey, GCMParameterSpec(TAG_LENGTH * 8, iv))
        cipher
    } catch (ex: GeneralSecurityException) {
        throw RuntimeException("Failed to init cipher", ex)
    }

    /**
     * Builds "issued.flag.details", e.g. issued 1000, session, details "u" gives
     * "1000.session.dQ==". Details are Base64-encoded, so a dot inside them cannot add a block.
     */
    protected fun CookieData.encode(): String = StringBuilder(this.issued.toString()).apply {
        append(DELIMITER)
        append(if (session) SESSION else "")
        append(DELIMITER)
        append(DatatypeConverter.printBase64Binary(details.toByteArray()))
    }.toString()

    protected fun String.decode(maxAgeInfo: MaxAgeInfo): CookieData {
        // Only trailing empties are dropped, so the empty middle of "1000..dQ==" survives and the
        // string still has three blocks.
        val blocks = this.split(SPLIT_PATTERN.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (blocks.size != 3) {
            throw SignatureException("Incorrect block padding. Expected: 3, but was: " + blocks.size)
        }
        // Any middle block other than exactly "session" reads as a non-session cookie.
        return CookieHandler.CookieData(
                SESSION == blocks[1],
                String(DatatypeConverter.parseBase64Binary(blocks[2])),
                maxAgeInfo,
                blocks[0].toLong())
    }

    /**
     * issued defaults to the current time in milliseconds; decode passes the stored value instead.
     */
    class CookieData(val session: Boolean, val details: String, val maxAgeInfo: MaxAgeInfo, val issued: Long = System.currentTimeMillis()) {

        val expiration: DateTime
            get() {
                return DateTime(issued).plus(maxAge)
            }

        val maxAge: Seconds
            get() {
                // For example, a sessionInterval of 3600 makes a session cookie expire one hour
                // after it was issued.
                return Seconds.seconds(if (session) maxAgeInfo.sessionInterval else maxAgeInfo.rememberMeInterval)
            }

        fun isExpired(): Boolean {
            // isAfter is strict, so a cookie whose expiration equals the current time is not yet
            // expired.
            return DateTime(System.currentTimeMillis()).isAfter(expiration)
        }

        /**
         * Only session, details and issued count, and hashCode uses the same three fields, so
         * maxAgeInfo is ignored.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            if (other !is CookieData) {
                return false
            }

            val other1 = other as CookieData?
            if (this.session != other1!!.session) {
                return false
            }
            if (this.details != other1.details) {
                return false
            }
            if (this.issued != other1.issued) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            var result = this.session.hashCode()
            result = 31 * result + this.details.hashCode()
            result = 31 * result + this.issued.hashCode()
            return result
        }
    }


}
