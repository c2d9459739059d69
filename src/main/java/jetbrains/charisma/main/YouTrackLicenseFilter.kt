/*
 * Request filter that runs before resource matching and rejects requests with a 403 JSON ApiError
 * while the application's license has an error. A short list of paths under the base URI stays
 * reachable, so clients can still read configuration, the current user and backup settings. With
 * no license error, every request passes.
 */
package jetbrains.charisma.main

import java.nio.charset.StandardCharsets
import javax.annotation.Priority
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.PreMatching
import javax.ws.rs.core.Response
import javax.ws.rs.ext.Provider
import jetbrains.charisma.persistent.globalSettings.License
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.gap.resource.error.ApiError
import jetbrains.youtrack.gaprest.db.XodusDatabase
import org.glassfish.jersey.server.ContainerRequest

@Provider
@PreMatching
@Priority(5000)
class YouTrackLicenseFilter : ContainerRequestFilter {
    companion object {
        // Paths, relative to the base URI, that stay reachable while the license has an error
        private val ALLOWED_URIS = listOf(
            "config",
            "admin/globalSettings",
            "admin/users/me",
            "users/me",
            "logo",
            "admin/hostedPlan",
            "admin/hostedPlan/usageRetrospective",
            "token",
            "analytics",
            "admin/databaseBackup/settings",
            "admin/databaseBackup/settings/backupStatus",
            "admin/databaseBackup/backups"
        )
    }

    override fun filter(context: ContainerRequestContext) {
        val license = XodusDatabase.wrap(License::class.java, xdApplicationMetaData.entity)
        license.error?.let {
            // Requests that are not Jersey ContainerRequests can't be checked against the list, so
            // they are always rejected while the error stands.
            if (context !is ContainerRequest || !context.isAllowedRequest()) {
                context.abortWithError("License error", it)
            }
        }
    }

    private fun ContainerRequest.isAllowedRequest(): Boolean {
        // Matching is exact: with a base path of /api/, /api/config is allowed but /api/config/x
        // is not. The set is rebuilt on every call.
        return ALLOWED_URIS
            .mapTo(hashSetOf()) { baseUri.path + it }
            .contains(requestUri.path)
    }

    private fun ContainerRequestContext.abortWithError(msg: String, what: String) {
        val error = Response.status(403)
            .type("application/json ;charset=" + StandardCharsets.UTF_8.displayName().lowercase())
            .entity(ApiError(msg, what))
            .build()
        abortWith(error)
    }
}
