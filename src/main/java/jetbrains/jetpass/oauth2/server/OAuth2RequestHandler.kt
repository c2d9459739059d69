/*
 * Runs an OAuth2 request through a subclass's handler and times it, logging the duration at trace
 * level in milliseconds. A validation failure becomes an error response built by the subclass.
 */
package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.OAuthValidationException
import com.intellij.hub.core.Error

import java.util.concurrent.TimeUnit

import javax.servlet.http.HttpServletRequest
import javax.ws.rs.core.Response

import mu.KLogger
import mu.KotlinLogging

abstract class OAuth2RequestHandler {

    protected val logger: KLogger = KotlinLogging.logger(this.javaClass.name)

    fun handle(request: HttpServletRequest): Response = measurePerformance("process OAuth2 request: [" + request.requestURL + ']',
            { logger.trace(it) }, TimeUnit.MILLISECONDS) {
        try {
            handleOAuthRequest(request)
        } catch (ex: OAuthValidationException) {
            handleOAuthError(ex.error, request)
        }
    }

    @Throws(OAuthValidationException::class)
    protected abstract fun handleOAuthRequest(request: HttpServletRequest): Response

    protected abstract fun handleOAuthError(error: Error, request: HttpServletRequest): Response

}
