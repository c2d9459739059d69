// Stands in for the auth library's access and refresh tokens: signed bearer tokens, encoded as "<key version>.<data>.<signature>" in base64url.
package com.intellij.hub.auth.oauth2.token

import com.intellij.hub.auth.InvalidAuthorizationHeaderException
import com.intellij.hub.auth.InvalidTokenDataException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.util.Base64

/**
 * What a token grants: to [client], on behalf of [user] (none for a client's own token), for
 * [scope] (service ids), for [interval] seconds from [issued] (epoch milliseconds).
 */
class AccessTokenData private constructor(
        val issued: Long,
        val interval: Long,
        val client: String,
        val user: String?,
        val idToken: String?,
        val scope: List<String>
) {
    constructor(interval: Long, client: String, user: String?, idToken: String?, vararg scope: String) :
            this(System.currentTimeMillis(), interval, client, user, idToken, scope.toList())

    val expires: Long
        get() = issued + interval * 1000

    /**
     * The form that is signed and carried in the token.
     */
    val bytes: ByteArray
        get() = ByteArrayOutputStream().also { bytes ->
            DataOutputStream(bytes).use { out ->
                out.writeLong(issued)
                out.writeLong(interval)
                out.writeString(client)
                out.writeString(user)
                out.writeString(idToken)
                out.writeInt(scope.size)
                scope.forEach { out.writeString(it) }
            }
        }.toByteArray()

    companion object {
        private fun DataOutputStream.writeString(value: String?) {
            if (value == null) {
                writeInt(-1)
            } else {
                val b = value.toByteArray(Charsets.UTF_8)
                writeInt(b.size)
                write(b)
            }
        }

        private fun DataInputStream.readString(): String? {
            val size = readInt()
            if (size < 0) return null
            if (size > available()) throw IOException("Truncated token data")
            return String(ByteArray(size).also { readFully(it) }, Charsets.UTF_8)
        }

        fun fromBytes(bytes: ByteArray): AccessTokenData = try {
            DataInputStream(ByteArrayInputStream(bytes)).use { input ->
                val issued = input.readLong()
                val interval = input.readLong()
                val client = input.readString() ?: throw IOException("Token without client")
                val user = input.readString()
                val idToken = input.readString()
                val scope = List(input.readInt().also { if (it < 0 || it > input.available()) throw IOException("Bad scope size") }) {
                    input.readString() ?: throw IOException("Null scope")
                }
                if (input.available() > 0) throw IOException("Trailing token data")
                AccessTokenData(issued, interval, client, user, idToken, scope)
            }
        } catch (e: IOException) {
            throw InvalidTokenDataException("Malformed token data: ${e.message}", e)
        }
    }
}

/**
 * [signature] is made over [AccessTokenData.bytes] with the key of [version].
 */
open class AccessToken(val data: AccessTokenData, val version: Long, val signature: ByteArray) {
    val type: String
        get() = BEARER

    val client: String
        get() = data.client

    val user: String?
        get() = data.user

    val scope: List<String>
        get() = data.scope

    val ttlSeconds: Long
        get() = data.interval

    fun encode(): String = "$version.${encoder.encodeToString(data.bytes)}.${encoder.encodeToString(signature)}"

    companion object {
        const val BEARER = "Bearer"
        private val encoder = Base64.getUrlEncoder().withoutPadding()
        private val decoder = Base64.getUrlDecoder()

        fun isBearer(header: String?) = header != null && header.length > BEARER.length &&
                header.regionMatches(0, "$BEARER ", 0, BEARER.length + 1, ignoreCase = true)

        /**
         * The token of an "Authorization: Bearer ..." header value.
         */
        fun getBearerToken(header: String?): String {
            if (!isBearer(header)) throw InvalidAuthorizationHeaderException("Not a bearer authorization header")
            return header!!.substring(BEARER.length + 1).trim()
        }

        fun decodeHeader(header: String?): AccessToken = decode(getBearerToken(header))

        fun decode(token: String): AccessToken {
            val parts = token.split('.')
            if (parts.size != 3) throw InvalidTokenDataException("Malformed access token")
            try {
                return AccessToken(AccessTokenData.fromBytes(decoder.decode(parts[1])), parts[0].toLong(), decoder.decode(parts[2]))
            } catch (e: IllegalArgumentException) {
                throw InvalidTokenDataException("Malformed access token", e)
            }
        }
    }
}

/**
 * An access token issued together with the id of a refresh token.
 */
class RefreshToken(accessToken: AccessToken, val refreshTokenID: String) :
        AccessToken(accessToken.data, accessToken.version, accessToken.signature)
