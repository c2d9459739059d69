/*
 * Helpers for an OAuth2 server that build and parse query strings, URL-encode and decode in UTF-8,
 * turn access tokens and errors into JSON or parameter maps, and read the user session from
 * request cookies. getUserSession decodes each cookie, checks it against either the guest account
 * or the owning user's details, and keeps the session that expires last. urlProvider and
 * authErrorsStore are Spring beans delegated to SpringUtils.bean and used together by the error
 * redirect.
 */
package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.oauth2.token.AccessToken
import com.intellij.hub.auth.oauth2.token.RefreshToken
import com.intellij.hub.core.Error as IJError
import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URISyntaxException
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Date
import javax.servlet.http.HttpServletRequest
import javax.ws.rs.core.UriBuilder
import jetbrains.jetpass.core.store.OneTimeStore
import jetbrains.jetpass.rest.dto.AccessTokenJSON
import jetbrains.jetpass.service.api.FrontendURLProvider
import jetbrains.jetpass.spring.SpringUtils
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUser
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUserDetails
import jetbrains.jetpass.userManagement.persistence.dnq.XdRoots

/**
 * getAuthParameters carries over only these request parameters and drops every other one.
 */
private val PASSED_AUTH_PARAMETERS = setOf(
        "response_type",
        "client_id",
        "redirect_uri",
        "scope",
        "state",
        "access_type",
        "nonce",
        "code_challenge",
        "code_challenge_method"
)

val urlProvider: FrontendURLProvider by SpringUtils.bean(null, false)
val authErrorsStore: OneTimeStore<IJError> by SpringUtils.bean(null, false)

/**
 * Keys are written as given and only values are encoded. A non-null state is appended after the
 * map's entries, so {"code" to "a b"} with state "x" gives "code=a+b&state=x". If the map already
 * holds a "state" key, both pairs appear.
 */
fun Map<String, String>.asQueryString(state: String?): String {
    return asSequence().let { response ->
        if (state == null) {
            response
        } else {
            (response + mapOf("state" to state).asSequence())
        }
    }.joinToString("&") { "${it.key}=${it.value.urlEncode()}" }
}


/**
 * UTF-8 is a standard charset, so the checked exception is only rewrapped to keep the signature
 * unchecked.
 */
fun String.urlEncode(): String = try {
    URLEncoder.encode(this, Charsets.UTF_8.name())
} catch (e: UnsupportedEncodingException) {
    throw RuntimeException(e)
}

fun String.urlDecode(): String = try {
    URLDecoder.decode(this, Charsets.UTF_8.name())
} catch (e: UnsupportedEncodingException) {
    throw RuntimeException(e)
}

/**
 * rawQuery is split before decoding, so an encoded '&' or '=' inside a value does not break up
 * pairs.
 */
val URI.queryParameters: Map<String, String>
    get() {
        val query = rawQuery ?: return emptyMap()
        // Empty pairs are skipped and a pair without '=' gets an empty value; a value may itself hold '=' because only the first
        // one splits; for repeated keys the last one wins.
        return query.split('&')
                .filter { it.isNotEmpty() }
                .map { it.split('=', limit = 2) }
                .map { it[0].urlDecode() to it.getOrElse(1) { "" }.urlDecode() }
                .toMap()
    }

/**
 * parseServerAuthority forces the authority to be read as host and port, so a malformed server
 * authority fails here as a RuntimeException.
 */
fun String.toURI(): URI = try {
    URI(this).parseServerAuthority()
} catch (e: URISyntaxException) {
    throw RuntimeException(e)
}

/**
 * refresh_token is filled only when the token is also a RefreshToken, and scopes are joined with
 * single spaces.
 */
fun AccessToken.toJSON(): AccessTokenJSON {
    return AccessTokenJSON().also {
        it.access_token = this.encode()
        it.token_type = this.type
        it.expires_in = this.ttlSeconds
        it.scope = scope.joinToString(" ")
        it.id_token = this.data.idToken
        if (this is RefreshToken) {
            it.refresh_token = this.refreshTokenID
        }
    }
}

/**
 * Unlike toJSON, this leaves out id_token and refresh_token and turns expires_in into a string, so
 * every value fits a String map.
 */
fun AccessToken.toParameterMap() = mapOf(
        "access_token" to this.encode(),
        "token_type" to type,
        "expires_in" to ttlSeconds.toString(),
        "scope" to scope.joinToString(" ")
)

fun HttpServletRequest.getAuthParameters(): Map<String, String> {
    // URLEncoder writes a space as "+", which is replaced with "%20", so scope "openid profile"
    // becomes "openid%20profile". Parameters missing from the request are skipped.
    return PASSED_AUTH_PARAMETERS
            .mapNotNull { parameterName -> getParameter(parameterName)?.let { parameterValue -> parameterName to parameterValue.urlEncode().replace("+", "%20") } }
            .toMap()
}

/**
 *  Checks the AUTH and Guest cookie and returns the latest user session if any
 */
fun HttpServletRequest.getUserSession(isGuestAllowed: Boolean): UserSession? {
    // Cookies that fail to parse, or that belong to a banned or disallowed guest, are dropped.
    // Among the rest, the latest expiration wins, and null is returned when none remain.
    return getCookie()
            .mapNotNull { parseCookie(it, isGuestAllowed) }
            .maxByOrNull { it.expirationTime }
}

/**
 * Returns null when no decoder matches, when the details id resolves to nothing, when decode
 * yields null, or when the data has expired. Guest cookies are decoded with the fixed
 * GUEST_SECRET, and all others with a secret generated from the user's details.
 */
private fun parseCookie(cookie: String, isGuestAllowed: Boolean): UserSession? {
    val guest = XdRoots.guest
    val decoder = CookieHandler.getDecoder(cookie) ?: return null

    val detailsId = decoder.detailsUUID

    val loggedInUser: XdBaseUser
    val data: CookieHandler.CookieData?

    if (guest != null && detailsId == guest.uuid) {
        // handle guest session
        if (guest.banned || !isGuestAllowed) return null
        loggedInUser = guest
        data = decoder.decode(CookieHandler.GUEST_SECRET)
    } else {
        val details = XdBaseUserDetails.resolve(detailsId) ?: return null
        loggedInUser = details.user
        data = decoder.decode(details.generateSecret())
    }
    if (data == null) return null
    if (data.isExpired()) return null
    return UserSession(loggedInUser, Date(data.issued), data.expiration.toDate())
}

/**
 * The error goes into the one-time store, and only the token that put returns appears in the URL.
 * client_id is added only when it is non-null.
 */
fun IJError.getRedirectURL(clientId: String? = null): URI {
    return UriBuilder.fromUri(urlProvider.errorUrl)
            .queryParam("message_token", authErrorsStore.put(this))
            .let { builder -> clientId?.let { builder.queryParam("client_id", it) } ?: builder }
            .build()
}

/**
 * Pairs whose value is null are left out, so an error with no description or uri yields only the
 * "error" entry.
 */
fun IJError.toParameterMap(): Map<String, String> {
    return sequenceOf("error" to this.error,
            "error_description" to this.description,
            "error_uri" to this.uri?.toASCIIString())
            .mapNotNull { (k, v) -> if (v == null) null else k to v }
            .toMap()
}
