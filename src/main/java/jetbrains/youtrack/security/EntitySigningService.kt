/*
 * Issues and checks signed tokens that bind a user, an optional entity and an expiry time. newSign
 * builds the plain token "timestamp|userId|entityId|signature" and encodes it. parseSign decodes
 * and splits the token, resolves the user and entity, recomputes the signature with the same
 * private helper, and rejects a mismatch or a passed expiry. Every rejection surfaces as
 * MalformedSignatureException.
 */
package jetbrains.youtrack.security

import java.nio.charset.StandardCharsets
import java.security.MessageDigest

import jetbrains.youtrack.core.persistent.SecretProviderEntity
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.tryFindById

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

import mu.KLogging

import org.apache.commons.codec.binary.Base64
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.springframework.stereotype.Service

@Service
class EntitySigningService {

    // token is encoded as URL-safe base64 without "=" padding
    fun newSign(
        user: XdUser,
        entity: XdEntity? = null,
        duration: SignatureDuration
    ): String {
        val timeStamp = duration.getTimeStamp()
        val signature = user.signature(entity, timeStamp)
        // With no entity, the third field is the text null, which extractInfo later reads as no
        // entity.
        val token = "$timeStamp|${user.xdId}|${entity?.xdId}|${signature}"
        return Base64(true).encodeAsString(token.toByteArray(StandardCharsets.UTF_8))
    }

    fun <T : XdEntity> parseSign(token: String, type: XdEntityType<out T>): EntitySignInfo<T> {
        val params = parseSign(token)
        val info = extractInfo(params, type)
        val (user, entity) = info

        val urlSignature = params[3].toByteArray(StandardCharsets.UTF_8)
        val signature = user.signature(entity, params[0].toLong()).toByteArray(StandardCharsets.UTF_8)
        // The signature is checked before expiry, so a token whose timestamp was edited is
        // reported as invalid, not expired.
        if (!MessageDigest.isEqual(urlSignature, signature)) {
            throw MalformedSignatureException("URL signature is invalid")
        }

        val now = DateTime(System.currentTimeMillis(), DateTimeZone.UTC).millis
        // The timestamp is an expiry instant in epoch milliseconds, so a token stays valid until
        // the current time passes it.
        if (now > params[0].toLong()) {
            throw MalformedSignatureException("The link has expired")
        }

        return info
    }

    internal fun XdUser.signature(
        entity: XdEntity? = null,
        timeStamp: Long
    ): String {
        // For a SecretProviderEntity both secrets are hashed, so changing either the user's or the
        // entity's secret voids tokens issued earlier.
        val key = if (entity is SecretProviderEntity) secret + entity.secret else secret
        val token = "$timeStamp|$xdId|${entity?.xdId}|$key"
        val md = MessageDigest.getInstance("SHA-256")
        return Base64(true).encodeAsString(md.digest(token.toByteArray(StandardCharsets.UTF_8)))
    }

    private fun parseSign(sign: String): List<String> {
        val token = try {
            String(Base64(true).decode(sign), StandardCharsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            throw MalformedSignatureException("URL signature is invalid", e)
        }

        // URL-safe base64 signatures contain no pipe character, so the signature always lands in a
        // field of its own.
        val params = token.split("|")
        if (params.size == 4 || params.size == 5) {
            return params
        } else {
            throw MalformedSignatureException("URL signature is invalid")
        }
    }

    private fun <T : XdEntity> extractInfo(
        params: List<String>,
        type: XdEntityType<out T>
    ): EntitySignInfo<T> {
        val user = XdUser.tryFindById(params[1])
        // An unknown id gives the same message as a bad signature, and the details go only to the
        // log.
        if (user == null) {
            logger.warn("No user found with id ${params[1]}")
            throw MalformedSignatureException("URL signature is invalid")
        }
        if (params[2] == "null") {
            return EntitySignInfo(user, null)
        }

        val entity = type.tryFindById(params[2])
        if (entity == null) {
            logger.warn("\"No entity found with id ${params[2]}\"")
            throw MalformedSignatureException("URL signature is invalid")
        }
        return EntitySignInfo(user, entity)
    }

    data class EntitySignInfo<T : XdEntity>(val user: XdUser, val entity: T?)

    companion object :
        KLogging()
}
