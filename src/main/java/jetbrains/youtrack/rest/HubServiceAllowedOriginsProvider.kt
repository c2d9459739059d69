/*
 * Keeps a set of host-and-port strings taken from trusted Hub services, for use as allowed
 * origins. start builds the set once and, only when Hub integration is on and the Hub is not
 * embedded, registers a listener so that any added, removed or updated service triggers a full
 * rebuild. Each rebuild fills a fresh set and swaps it in, so a failed rebuild leaves the previous
 * set in place. stop removes the listener under the same condition used to register it.
 */
package jetbrains.youtrack.rest

import java.net.MalformedURLException
import java.net.URL
import jetbrains.charisma.persistent.security.ringApi
import jetbrains.jetpass.api.Service
import jetbrains.jetpass.api.event.Event
import jetbrains.jetpass.dao.api.Listener
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.config.ringConfig
import jetbrains.youtrack.core.annotations.LocalScoped
import mu.KLogging
import org.springframework.stereotype.Component

@LocalScoped
@Component("hubServiceAllowedOriginsProvider")
class HubServiceAllowedOriginsProvider : AppLifecycleListener {

    @Volatile
    var trustedHubServiceOrigins: MutableSet<String> = HashSet()
        private set

    /**
     * Every event type does the same thing: a full recomputation from all services rather than an
     * incremental change.
     */
    private val serviceListener = object : Listener<Service> {
        override fun added(event: Event) {
            calculateHubServiceOrigins()
        }

        override fun removed(event: Event) {
            calculateHubServiceOrigins()
        }

        override fun updated(event: Event) {
            calculateHubServiceOrigins()
        }
    }

    override fun start() {
        try {
            calculateHubServiceOrigins()
            // With Hub integration disabled or the Hub embedded, no listener is added, so the set
            // stays empty after the first calculation.
            if (ringConfig.isEnabled && !ringConfig.hasEmbeddedHub) {
                ringApi.serviceDAO.addListener(serviceListener)
            }
        } catch (ex: Exception) {
            logger.warn("", ex)
        }
    }

    override fun stop() {
        super.stop()
        if (ringConfig.isEnabled && !ringConfig.hasEmbeddedHub) {
            ringApi.serviceDAO.removeListener(serviceListener)
        }
    }

    /**
     * Synchronized so that rebuilds started by listener events and by start cannot run at the same
     * time.
     */
    @Synchronized
    private fun calculateHubServiceOrigins() {
        val serviceOrigins = HashSet<String>()
        try {
            if (ringConfig.isEnabled && !ringConfig.hasEmbeddedHub) {
                ringApi.serviceDAO.allItems.forEach {
                    if (it.isTrusted) {
                        if (it.homeUrl != null) {
                            serviceOrigins.add(getOrigin(it.homeUrl!!))
                        }
                        // Only redirect URIs starting with "http" count, which covers https too;
                        // URIs with other schemes are skipped.
                        it.redirectUris.filter { it != null && it.startsWith("http") }.forEach { uri -> serviceOrigins.add(getOrigin(uri)) }
                    }
                }
            }
            // Reached only if the whole loop succeeds, so an exception in any service keeps the
            // earlier set.
            trustedHubServiceOrigins = serviceOrigins
        } catch (ex: Exception) {
            logger.warn("Can't calculate allowed origins from Hub service data", ex)
        }
    }

    // Authority part of the URL, or the string itself if it is not a valid URL
    private fun getOrigin(homeUrl: String): String =
            try {
                // The authority holds host and port only, with no scheme: a URL with host h and
                // port 8443 yields "h:8443", and a URL without a port yields just "h".
                URL(homeUrl).authority
            } catch (ex: MalformedURLException) {
                homeUrl
            }

    companion object : KLogging()
}
