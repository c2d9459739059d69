package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.InvalidAuthorizationHeaderException
import com.intellij.hub.auth.InvalidTokenDataException
import com.intellij.hub.auth.InvalidTokenScopeException
import com.intellij.hub.auth.OAuthClientValidationException
import com.intellij.hub.auth.OAuthTokenValidationException
import com.intellij.hub.auth.OAuthValidationException
import com.intellij.hub.auth.basic.BasicAuthToken
import com.intellij.hub.auth.oauth2.token.ScopeUtil

import java.util.Calendar

import javax.servlet.http.HttpServletRequest

import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.jetpass.spring.SpringUtils
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUser
import jetbrains.jetpass.userManagement.persistence.dnq.XdService

import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.first
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList

private val KNOWN_RESPONSE_TYPES: HashSet<String> = hashSetOf("token", "id_token", "code")
private val KNOWN_CODE_CHALLENGE_METHODS: HashSet<String> = hashSetOf("S256", "plain")
private val KNOWN_PROMPTS = hashSetOf("none", "login", "consent", "select_account")
private val SPACE_DELIMITER = " +".toRegex()

@Throws(OAuthValidationException::class)
fun HttpServletRequest.getRequiredParameter(name: String, requestType: RequestType): String {
    val parameter = getParameter(name)
    // Null and empty values are both reported as missing.
    if (parameter.isNullOrEmpty()) {
        throw requestType.missingParameter(name)
    }
    return parameter!!
}

@Throws(OAuthValidationException::class)
fun HttpServletRequest.authenticateClientFromHeader(): XdService {
    return getBasicAuthToken().authenticateService()
}

@Throws(OAuthValidationException::class)
fun HttpServletRequest.getBasicAuthToken(): BasicAuthToken {
    val authHeader: BasicAuthToken? = getHeader("Authorization")
        ?.let {
            // Both decoding failures are rethrown as OAuthTokenValidationException so callers only
            // handle OAuthValidationException.
            try {
                BasicAuthToken.decodeHeader(it)
            } catch (x: InvalidAuthorizationHeaderException) {
                throw OAuthTokenValidationException.invalidAuthHeader(x)
            } catch (x: InvalidTokenDataException) {
                throw OAuthTokenValidationException.invalidAuthHeader(x)
            }
        }
    // A decodable Authorization header wins over form parameters; without it client_id is
    // required, and an absent client_secret becomes an empty string for the secret check.
    return authHeader ?: BasicAuthToken(
            username = getParameter("client_id")
                ?: throw OAuthTokenValidationException.missingAuthHeader(),
            password = getParameter("client_secret") ?: ""
    )
}

/**
 * @throws [OAuthTokenValidationException] if [clientServiceId] doesn't exist or [clientSecret] doesn't match the [clientServiceId]
 */
@Throws(OAuthValidationException::class)
fun BasicAuthToken.authenticateService(): XdService {
    val clientServiceId = username
    val clientSecret = password
    val service = XdService.all().firstOrNull(XdService::uuid eq clientServiceId)
            ?: throw OAuthTokenValidationException.unknownService(clientServiceId)

    if (!service.isValidSecret(clientSecret)) {
        throw OAuthTokenValidationException.invalidServiceSecret()
    }

    return service
}

/** Returns the [XdService] by the `client_id` found in the
 * request query. If the `redirect_uri` is not empty and doesn't match
 * any of service's redirect URIs, the URI is added to the service's untrusted redirect URIs
 * and the method throws [OAuthClientValidationException].
 *
 * @throws [OAuthClientValidationException] if `client_id` is not found in the request query,
 * the [XdService] with that [XdService.uuid] doesn't exist, the [XdService] doesn't have any redirect URIs
 * or `redirect_uri` doesn't match any of the [XdService.redirectURIs]
 */
@Throws(OAuthValidationException::class)
fun HttpServletRequest.authenticateClientFromQuery(): XdService {
    val redirectUri = getParameter("redirect_uri")
    val clientId = getRequiredParameter("client_id", RequestType.AUTH)
    val service = XdService.all().firstOrNull(XdService::uuid eq clientId)
            ?: throw OAuthClientValidationException.unknownService(clientId)

    // Checked before redirect_uri, so a service with no registered URIs is rejected even when
    // redirect_uri is absent.
    if (service.redirectURIs.none()) {
        throw OAuthClientValidationException.serviceHasNoRedirectURI(service.name, redirectUri ?: "")
    }

    // An absent or empty redirect_uri skips matching.
    if (!redirectUri.isNullOrEmpty()) {
        if (!service.matchesRedirectUri(redirectUri)) {
            // Recorded with the caller's address and the current time before the exception is
            // thrown.
            service.addUntrustedRedirectUri(redirectUri, remoteAddr, Calendar.getInstance())
            throw OAuthClientValidationException.unregisteredRedirectURI(service.name, redirectUri)
        }
    }

    return service
}

/** Returns a list of redirect URIs if the `client_id` is found in the request and the corresponding
 * [XdService] is trusted. */
fun HttpServletRequest.getRedirectUris(): List<String>? {
    // An empty client_id counts as absent; unknown and untrusted services also yield null.
    val clientId = getParameter("client_id")?.takeIf { it.isNotEmpty() } ?: return null
    val service = XdService.all().firstOrNull(XdService::uuid eq clientId) ?: return null

    if (!service.trusted) {
        return null
    }

    val requestedRedirectUri = getParameter("redirect_uri")
    return if (requestedRedirectUri.isNullOrEmpty()) {
        // Without a requested URI, every absolute registered URI is returned as an ASCII string;
        // relative ones are skipped.
        service.allRedirectUris.filter { it.isAbsolute }.map { it.toASCIIString() }
    } else {
        // A requested URI is returned only if it matches; otherwise null, not the registered list.
        if (service.matchesRedirectUri(requestedRedirectUri)) listOf(requestedRedirectUri) else null
    }
}

/**
 * @throws [OAuthClientValidationException] if `response_type` is not found in the request
 * parameters or has an unknown value
 */
fun HttpServletRequest.getResponseTypeParameter(): Set<String> {
    val rawResponseType = getRequiredParameter("response_type", RequestType.AUTH)
    // Runs of spaces act as one separator, e.g. "code  token" gives {code, token}; a leading space
    // yields an empty entry, which is rejected as unknown.
    val responseType = rawResponseType.split(SPACE_DELIMITER).toHashSet()

    if (responseType.isEmpty() || responseType.any { it !in KNOWN_RESPONSE_TYPES }) {
        throw OAuthClientValidationException.invalidResponseType(rawResponseType)
    }

    return responseType
}

/**
 * Defaults to `plain` when `code_challenge_method` is absent.
 *
 * @throws [OAuthClientValidationException] if `code_challenge_method` has an unknown value
 */
fun HttpServletRequest.getCodeChallengeMethodParameter(): String {
    // Only an absent parameter defaults; an empty value is not a known method and is rejected.
    val method = getParameter("code_challenge_method") ?: "plain"
    if (method !in KNOWN_CODE_CHALLENGE_METHODS) {
        throw OAuthClientValidationException.invalidCodeChallengeMethod(method)
    }
    return method
}

/**
 * Returns an empty set when `prompt` is absent.
 *
 * @throws [OAuthClientValidationException] if `prompt` is empty, combines `none` with other values
 * or has an unknown value
 */
fun HttpServletRequest.getPromptParameter(): Set<String> {
    return getParameter("prompt")
        ?.split(SPACE_DELIMITER)
        ?.toHashSet()
        ?.apply {
            // "none" must stand alone, e.g. "none login" is rejected; an empty value splits to one
            // empty entry and fails as unknown.
            if (isEmpty() || (contains("none") && size != 1) || any { it !in KNOWN_PROMPTS }) {
                throw OAuthClientValidationException.invalidParameter("prompt")
            }
        }
        ?: emptySet()
}

/**
 * @throws [OAuthValidationException] if the `scope` parameter can't be parsed or can't be resolved,
 * or one or more [XdService]s resolved from it are not licensed for the [user]
 */
@Throws(OAuthValidationException::class)
fun HttpServletRequest.getScope(requestType: RequestType,
                                user: XdBaseUser?,
                                required: Boolean): Set<XdService> {
    val scopes = getScopeParameter(requestType, required)
    return getScopeServices(requestType, scopes, user)
}

@Throws(OAuthValidationException::class)
fun HttpServletRequest.getScopeParameter(requestType: RequestType, required: Boolean): List<String> {
    val scopeString = if (required)
        getRequiredParameter("scope", requestType)
    else
        getParameter("scope")

    return try {
        // Splits on single spaces, so consecutive spaces produce empty entries.
        if (!scopeString.isNullOrEmpty()) scopeString.split(' ') else emptyList()
    } catch (ex: InvalidTokenScopeException) {
        throw requestType.invalidScope(ex)
    }
}

/**
 * @throws [OAuthValidationException] if one or more [XdService]s resolved from [scopes] are
 * not licensed for the [user], or if there are [scopes] and none of them can be resolved, unless [ignoreUnknown]
 */
@Throws(OAuthValidationException::class)
fun getScopeServices(requestType: RequestType,
                     scopes: List<String>,
                     user: XdBaseUser?,
                     ignoreUnknown: Boolean = false): Set<XdService> {
    // Each scope entry is decoded and looked up first as a service uuid, where an unlicensed match
    // fails the request; otherwise it is taken as an application name, and matching services not
    // licensed for the user are dropped without error.
    val scopeServices = scopes.map(ScopeUtil::decode).flatMap {
        XdService.all().firstOrNull(XdService::uuid eq it)?.let { service ->
            if (user != null && !service.isLicensedFor(user)) throw requestType.unlicensedScope(service.name)
            listOf(service)
        } ?: XdService.all().query(XdService::applicationName eq it).toList().let { services ->
            if (user != null) services.filter { it.isLicensedFor(user) } else services
        }
    }

    return when {
        // Only when scopes were given and none resolved, including when every name match was
        // filtered out as unlicensed; ignoreUnknown then falls back to the default service, and an
        // empty scope list yields an empty set.
        scopeServices.none() && scopes.any() -> if (ignoreUnknown) {
            setOf(XdService.all().first(XdService::uuid eq jetPass.defaultServiceID))
        } else throw requestType.unknownScope(scopes.toMutableList())
        else -> scopeServices.toSet()
    }
}
