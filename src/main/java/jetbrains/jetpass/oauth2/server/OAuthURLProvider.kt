/*
 * Builds the URLs of the authentication front end, such as login, register, invite, restore and
 * error pages. Each URL is rebuilt on every access from a front-end root and an auth path. The
 * root comes from the current request context unless a base URL is passed.
 */
package jetbrains.jetpass.oauth2.server

import java.net.URI
import java.net.URL

import javax.ws.rs.core.UriBuilder

import jetbrains.jetpass.core.webr.async.RequestContext
import jetbrains.jetpass.service.api.FrontendURLProvider
import jetbrains.jetpass.userManagement.persistence.UriConcatenator

class OAuthURLProvider : FrontendURLProvider {

    /**
     * An optional override for the auth path. When it is null, the path "auth" is used.
     */
    private var _authURI: URI? = null
    var authUrl: URI
        get() = getAuthUrl(null)
        set(value) {
            _authURI = value
        }
    var frontEndURI: String? = null
    override val absoluteFrontEndURL: URL
        get() = getAbsoluteFrontEndURL(null)

    fun getRestoreCodeUrl(code: String): URI = UriBuilder.fromUri(getAuthUrl(null)).path("restore").path(code).build()

    fun getTotpUrl(session: String): URI = UriBuilder.fromUri(getAuthUrl(null)).path("totp").q("session", session).build()

    fun getWebauthnUrl(session: String): URI = UriBuilder.fromUri(getAuthUrl(null)).path("webauthn").q("session", session).build()

    /**
     * This is the only public URL method that lets the caller supply the base URL instead of
     * RequestContext.baseURL.
     */
    fun getInviteURL(code: String, serviceId: String?, userId: String?, baseUrl: String?): URI {
        val authUrl = getAuthUrl(baseUrl)

        return UriBuilder.fromUri(authUrl)
                .path("invite")
                .path(code)
                .q("client_id", serviceId)
                .q("userId", userId)
                .build()
    }

    override val requestEmailVerificationURL: URI
        get() = UriBuilder.fromUri(getAuthUrl(null)).path("verification").build()

    override fun redirectApprovalUrl(csrfKey: String): URI = UriBuilder.fromUri(approvalUrl).queryParam("csrf", csrfKey).build()

    override val errorUrl: URI
        get() = UriBuilder.fromUri(authUrl).path("oauth").path("error").build()

    val approvalUrl: URI
        get() = UriBuilder.fromUri(authUrl).path("oauth").build()

    override val loginUrl: URI
        get() = UriBuilder.fromUri(authUrl).path("login").build()

    val registerUrl: URI
        get() = UriBuilder.fromUri(authUrl).path("register").build()

    override fun getProfileURL(userId: String): URL = UriBuilder.fromUri(absoluteFrontEndURL.toURI()).path("users").path(userId).build().toURL()

    private fun getAuthUrl(baseUrl: String?): URI = UriConcatenator.concat(getAbsoluteFrontEndURL(baseUrl).toString(), _authURI?.toASCIIString() ?: "auth")

    private fun getAbsoluteFrontEndURL(baseUrl: String?): URL {
        val hubBaseURL = baseUrl ?: RequestContext.baseURL

        val frontEndURL = frontEndURI?.let {
            UriConcatenator.concat(hubBaseURL, it).toString()
        } ?: (hubBaseURL + RequestContext.servletPath.removeSuffix("/api/rest"))
        // The built front-end URL is passed through UriConcatenator.stripSlash before the URL is
        // created.
        return URL(UriConcatenator.stripSlash(frontEndURL))
    }
}
