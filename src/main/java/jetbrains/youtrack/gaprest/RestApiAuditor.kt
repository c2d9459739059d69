package jetbrains.youtrack.gaprest

import java.util.concurrent.ConcurrentHashMap
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.ext.Provider
import jetbrains.gap.resource.Entity
import org.springframework.stereotype.Component

/**
 * The REST calls made from one origin (another site's pages): how many, and the last one.
 */
class ApiAuditRecord(val origin: String, val count: Long, val lastCall: Long, val lastPath: String) : Entity() {
    override val id: String
        get() = origin
}

/**
 * Records the REST calls that come from other origins, for the administrator to see who uses the
 * API across sites.
 */
@Provider
@Component("restApiAuditor")
class RestApiAuditor : ContainerRequestFilter {
    private val records = ConcurrentHashMap<String, ApiAuditRecord>()

    val all: List<ApiAuditRecord>
        get() = records.values.sortedByDescending { it.lastCall }

    override fun filter(requestContext: ContainerRequestContext) {
        val origin = requestContext.getHeaderString("Origin") ?: return
        val base = requestContext.uriInfo.baseUri
        if (origin.equals("${base.scheme}://${base.authority}", ignoreCase = true)) return
        val path = requestContext.uriInfo.path
        records.compute(origin) { _, record -> ApiAuditRecord(origin, (record?.count ?: 0) + 1, System.currentTimeMillis(), path) }
    }
}
