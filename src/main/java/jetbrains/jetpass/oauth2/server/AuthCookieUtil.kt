/*
 * Reads and writes the CASTGC auth cookie. Reading URL-decodes the value of every request cookie
 * with that name. Writing and removing both add two raw Set-Cookie headers, and the secure flag
 * follows RequestContext.isSecure.
 */
package jetbrains.jetpass.oauth2.server

import javax.servlet.http.Cookie
import javax.servlet.http.HttpServletRequest
import javax.ws.rs.core.Response
import jetbrains.jetpass.core.webr.async.RequestContext

private const val AUTH_COOKIE_NAME = "CASTGC"
private const val SET_COOKIE_HEADER = "Set-Cookie"
private const val OAUTH2_COOKIE_PATH = "/oauth2"

fun HttpServletRequest.getCookie(): List<String> {
    return findCookies(this, AUTH_COOKIE_NAME).map { it.value.urlDecode() }
}

private fun findCookies(request: HttpServletRequest, name: String): List<Cookie> {
    // A request with no cookies can give null here, which becomes an empty list.
    return request.cookies?.filter { it.name == name } ?: listOf()
}

fun Response.ResponseBuilder.setCookieData(info: CookieHandler.CookieData, value: String): Response.ResponseBuilder {
    return cookie(
        this,
        AUTH_COOKIE_NAME,
        value,
        info.maxAge.seconds
    )
} 

fun Response.ResponseBuilder.removeAuthCookie(): Response.ResponseBuilder {
    // Removal sends an empty value together with the REMOVE_COOKIE max age.
    return cookie(this, AUTH_COOKIE_NAME, null, NewCookieExt.REMOVE_COOKIE)
}

private fun cookie(builder: Response.ResponseBuilder,
                   name: String,
                   value: String?,
                   maxAgeInSeconds: Int): Response.ResponseBuilder {
    val oauth2authURI = "${RequestContext.contextPath}${RequestContext.servletPath}$OAUTH2_COOKIE_PATH"
    // Null and empty values are both written as an empty cookie value.
    val cookieValue = if (value != null && value.isNotEmpty()) value else ""
    builder.header(SET_COOKIE_HEADER,
        NewCookieExt(name,
            cookieValue,
            oauth2authURI,
            maxAgeInSeconds,
            RequestContext.isSecure,
            true).toString())
    // The second cookie path drops the first "api/", so "/hub/api/rest/oauth2" becomes
    // "/hub/rest/oauth2". If there is no "api/", both headers carry the same path.
    val oauth2authURIWithoutAPI = "api/".toRegex().replaceFirst(oauth2authURI, "")
    return builder.header(SET_COOKIE_HEADER,
        NewCookieExt(name,
            cookieValue,
            oauth2authURIWithoutAPI,
            maxAgeInSeconds,
            RequestContext.isSecure,
            true).toString()
    )
}
