/*
 * Builds frontend links to hub services. With an embedded hub, both the dashboard and project
 * wizard links are null. Otherwise each prefers the home URL of the first discovered service of
 * its type and falls back to the hub URL.
 */
package jetbrains.youtrack.config

import javax.ws.rs.core.UriBuilder
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.gaprest.util.SingletonEntity

class RingServicesFrontendConfig : SingletonEntity() {

    val dashboard by readOnlyDelegate {
        if (ringConfig.hasEmbeddedHub) {
            null
        } else {
            // A discovered dashboard URL is used as is. Only the fallback gets the "dashboard"
            // segment appended to the hub URL.
            ringServiceDiscovery.firstByType("Dashboard")?.homeUrl ?: UriBuilder.fromPath(ringUrls.hubUrl).path("dashboard").build().toString()
        }
    }
    val projectWizard by readOnlyDelegate {
        if (ringConfig.hasEmbeddedHub) {
            null
        } else {
            val baseUrl = ringServiceDiscovery.firstByType("Project Wizard")?.homeUrl
                    ?: ringUrls.hubUrl
            // Unlike the dashboard, "projects" is appended to both the discovered and the fallback
            // base, so hub URL "/hub" gives "/hub/projects".
            UriBuilder.fromPath(baseUrl).path("projects").build().toString()
        }
    }
    val slackIntegration by readOnlyDelegate { slackIntegrationService.url }

    override fun canAccess() = true
}
