package jetbrains.jetpass.core.webr.async

import javax.annotation.Priority
import javax.servlet.http.HttpServletRequest
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.container.PreMatching
import javax.ws.rs.core.Context
import javax.ws.rs.ext.Provider

/**
 * Sets [RequestContext] from each request while it is served; the base URL is the request's
 * scheme, host, port and context path.
 */
@Provider
@PreMatching
@Priority(1000)
class RequestContextFilter(@Context val request: HttpServletRequest) : ContainerRequestFilter, ContainerResponseFilter {
    override fun filter(context: ContainerRequestContext) {
        val url = request.requestURL
        RequestContext.setRequest(request, url.substring(0, url.length - request.requestURI.length) + request.contextPath)
    }

    override fun filter(request: ContainerRequestContext, response: ContainerResponseContext) {
        RequestContext.clearRequest()
    }
}
