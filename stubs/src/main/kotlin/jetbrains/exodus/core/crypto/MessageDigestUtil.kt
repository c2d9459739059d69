// Stand-in for the entity database's digest helper, handed on to the JDK message digests.
package jetbrains.exodus.core.crypto

import java.security.MessageDigest

object MessageDigestUtil {
    @JvmStatic
    fun sha256(input: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(input)
}
