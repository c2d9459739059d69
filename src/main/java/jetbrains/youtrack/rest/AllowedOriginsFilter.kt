package jetbrains.youtrack.rest

import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.ext.Provider
import jetbrains.charisma.persistent.restSettings

/**
 * Lets pages of the allowed origins ([RestSettings.allAllowedOrigins]) read the answers of the REST
 * API: a request from such an origin, preflight requests included, gets the CORS headers.
 */
@Provider
class AllowedOriginsFilter : ContainerResponseFilter {
    override fun filter(request: ContainerRequestContext, response: ContainerResponseContext) {
        val origin = request.getHeaderString("Origin") ?: return
        val allowed = restSettings.allAllowedOrigins
        if (allowed != null && restSettings.getOrigin(origin) !in allowed) return
        val headers = response.headers
        headers.putSingle("Access-Control-Allow-Origin", origin)
        headers.putSingle("Access-Control-Allow-Credentials", "true")
        if (request.method == "OPTIONS") {
            request.getHeaderString("Access-Control-Request-Method")?.let { headers.putSingle("Access-Control-Allow-Methods", it) }
            request.getHeaderString("Access-Control-Request-Headers")?.let { headers.putSingle("Access-Control-Allow-Headers", it) }
        }
    }
}
