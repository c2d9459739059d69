/*
 * Produces the OpenID Connect pieces of the OAuth2 server: signed ID tokens, user-info claims, the
 * public signing key as a JSON Web Key, and the discovery configuration. getIdToken takes its
 * claims from the session and client, adds left-half SHA-256 hashes of the access token and code,
 * and signs with the RSA key from XdKey.rsaKey under RS256. getJsonWebPublicKey publishes that
 * same key's modulus and exponent under the same version string, so verifiers can match the
 * token's key id to it.
 */
package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.openidConnect.AsymmetricKeySignatureCalculator
import com.intellij.hub.auth.openidConnect.IdToken
import com.intellij.hub.auth.openidConnect.JsonWebKey
import com.intellij.hub.auth.openidConnect.OpenIDConfiguration
import com.intellij.hub.auth.openidConnect.RSAJsonWebPublicKey
import com.intellij.hub.auth.openidConnect.UserInfo
import com.intellij.hub.auth.openidConnect.toBase64URL

import java.net.URI
import java.security.MessageDigest
import java.security.interfaces.RSAPublicKey
import java.util.Date

import javax.ws.rs.core.UriInfo

import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUser
import jetbrains.jetpass.userManagement.persistence.dnq.XdService
import jetbrains.jetpass.userManagement.persistence.dnq.XdUser
import jetbrains.jetpass.userManagement.persistence.dnq.oauth.XdKey

import kotlin.reflect.KFunction
import kotlin.reflect.jvm.javaMethod

fun getIdToken(client: XdService, session: UserSession, nonce: String?, accessToken: String? = null, code: String? = null, includeUserInfo: Boolean = false): String {
    // One digest instance serves both hashes; halfHash resets it before each use, so the code hash
    // never includes the access token's bytes.
    val digest = MessageDigest.getInstance("SHA-256")
    val user = session.user
    // Without includeUserInfo the token carries only the user's uuid as subject, with no name,
    // profile or email claims.
    val userInfo = if (includeUserInfo) user.userInfo else UserInfo(user.uuid)
    // Issuer is the front-end URL, audience is only this client's uuid, expiry and auth time come
    // from the session, and issued-at is the current time.
    val token = IdToken(
            userInfo,
            urlProvider.absoluteFrontEndURL.toURI(),
            arrayOf(client.uuid),
            session.expirationTime,
            Date(),
            session.authenticationTime,
            nonce,
            accessToken?.halfHash(digest),
            code?.halfHash(digest))
    val rsaKey = XdKey.rsaKey
    // The key version string acts as the key id and must equal the one published by
    // getJsonWebPublicKey.
    val calculator = AsymmetricKeySignatureCalculator("RS256", rsaKey.version.toString(), "SHA256withRSA", rsaKey.privateKey)

    return token.signAndEncode(calculator)
}

val XdBaseUser.userInfo: UserInfo
    get() {
        // Only XdUser has a profile; any other XdBaseUser gets null picture, email and
        // emailVerified.
        val userProfile = (this as? XdUser)?.profile
        val uuid = this.uuid
        val visibleName = this.visibleName
        val login = this.login
        val profileURI = urlProvider.getProfileURL(this.uuid).toURI()
        val pictureURI = userProfile?.avatar?.getAvatarURL(null, null)?.let(::URI)
        val email = userProfile?.email?.email
        val emailVerified = userProfile?.email?.verified
        return UserInfo(uuid, visibleName, login, profileURI, pictureURI, email, emailVerified)
    }

/**
 * The public key is cast to RSAPublicKey, so a key of another type makes this throw
 * ClassCastException.
 */
fun getJsonWebPublicKey() : JsonWebKey = XdKey.rsaKey.let { rsaKey ->
    RSAJsonWebPublicKey("sig", "RS256", rsaKey.version.toString(), (rsaKey.publicKey as RSAPublicKey).getModulus(), (rsaKey.publicKey as RSAPublicKey).getPublicExponent())
}

// Left-most half of the hash bytes
private fun ByteArray.half(): ByteArray = ByteArray(size / 2, { this[it] })

/**
 * Example: SHA-256 yields 32 bytes, half keeps the first 16, and those are base64url-encoded.
 */
private fun String.halfHash(digest: MessageDigest): String {
    digest.reset()
    return digest.digest(this.toByteArray(Charsets.US_ASCII)).half().toBase64URL()
}

/**
 * The URI joins the request's base URI, the path declared on Oauth2Resource and the path declared
 * on the given method.
 */
private fun getURI(uriInfo: UriInfo, property: KFunction<*>): URI =
        uriInfo.baseUriBuilder.path(Oauth2Resource::class.java).path(property.javaMethod).build()

fun getOpenIDConnectConfiguration(uriInfo: UriInfo): OpenIDConfiguration =
        OpenIDConfiguration(
                urlProvider.absoluteFrontEndURL.toURI(),
                getURI(uriInfo, Oauth2Resource::auth), getURI(uriInfo, Oauth2Resource::token),
                getURI(uriInfo, Oauth2Resource::getUserInfoGET), getURI(uriInfo, Oauth2Resource::getKeys),
                setOf("openid", "profile", "email"),
                setOf("code", "token", "id_token"),
                grantTypesSupported = setOf("authorization_code", "client_credentials", "password", "refresh_token", "implicit"),
                subjectTypesSupported = setOf("public"),
                idTokenSigningAlgValuesSupported = setOf("RS256"),
                tokenEndpointAuthMethodsSupported = setOf("client_secret_basic", "client_secret_post"),
                claimsSupported = setOf("sub", "name", "preferred_username", "profile", "picture", "email", "email_verified"),
                serviceDocumentation = "https://docs.example/help/hub/Managing-Services.html",
                supportPKCE = false)
