/*
 * The request filter checks in a fixed order: decoding, expiry and signature against
 * DefaultDSAPublicKeySource, then scope, then that the client and any user are found. The first
 * failure aborts the request with a Bearer challenge, and only a request that passes every check
 * gets the per-thread SecurityContext and principal. The response filter removes both, so the
 * thread carries neither into a later request.
 */
package jetbrains.jetpass.oauth2.rest.security

import com.intellij.hub.auth.InvalidTokenException
import com.intellij.hub.auth.TokenVerification
import com.intellij.hub.auth.oauth2.token.AccessToken
import javax.annotation.Priority
import javax.ws.rs.Priorities
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.core.HttpHeaders
import javax.ws.rs.core.Response
import javax.ws.rs.ext.Provider
import jetbrains.jetpass.service.api.HubPrincipalManager
import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.jetpass.spring.bean
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUser
import jetbrains.jetpass.userManagement.persistence.dnq.XdService

/**
 * Lets a request to an [OAuth] resource through only with a valid, unexpired access token
 * (`Authorization: Bearer`) whose scope has the sign-in server's default service. While the
 * request is served, [securityContext] tells who it acts for, who is also the principal of the
 * sign-in server's checks.
 */
@OAuth
@Provider
@Priority(Priorities.AUTHENTICATION)
class OAuthResourceFilter : ContainerRequestFilter, ContainerResponseFilter {
    private val jetPass: JetPassMainApp by bean()
    private val hubPrincipalManager: HubPrincipalManager by bean()

    override fun filter(request: ContainerRequestContext) {
        val token = try {
            AccessToken.decodeHeader(request.getHeaderString(HttpHeaders.AUTHORIZATION)).also {
                TokenVerification.verifyExpiration(it)
                TokenVerification.verifySignature(it, DefaultDSAPublicKeySource)
            }
        } catch (e: InvalidTokenException) {
            // An InvalidTokenException from decoding or from either check becomes 401
            // invalid_token, carrying its message.
            return request.abortWith(challenge(Response.Status.UNAUTHORIZED, "invalid_token", e.message))
        }
        // A token that is valid but issued only for other services is refused with 403 rather than
        // 401.
        if (jetPass.defaultServiceID !in token.scope) {
            return request.abortWith(challenge(Response.Status.FORBIDDEN, "insufficient_scope", "The token's scope lacks ${jetPass.defaultServiceID}"))
        }
        val client = XdService.resolve(token.client)
        val user = token.user?.let { XdBaseUser.resolve(it) }
        // A token that names a user fails when that user is not found. A token without a user acts
        // as its client.
        if (client == null || (token.user != null && user == null)) {
            return request.abortWith(challenge(Response.Status.UNAUTHORIZED, "invalid_token", "The token's client or user is not found"))
        }
        val holder = user ?: client
        context.set(SecurityContext(client, holder))
        hubPrincipalManager.currentPrincipal = holder
    }

    override fun filter(request: ContainerRequestContext, response: ContainerResponseContext) {
        context.remove()
        hubPrincipalManager.currentPrincipal = null
    }

    private fun challenge(status: Response.Status, error: String, description: String?) = Response.status(status)
            .header(HttpHeaders.WWW_AUTHENTICATE, "Bearer error=\"$error\", error_description=\"${description?.replace("\"", "'")}\"")
            .build()

    companion object {
        private val context = ThreadLocal<SecurityContext>()

        val securityContext: SecurityContext? get() = context.get()
    }
}
