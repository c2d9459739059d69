/*
 * Keeps the set of origins allowed for cross-origin REST calls, built from stored settings plus
 * trusted service origins. Stored URLs are reduced to their authority and cached in a volatile
 * list. An entity listener rebuilds that list when the stored origins change. The listener is
 * registered at construction and removed at shutdown.
 */
package jetbrains.youtrack.rest

import java.net.MalformedURLException
import java.net.URL
import javax.annotation.PreDestroy
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.springframework.configuration.runtime.ServiceLocator
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.listener.removeListener
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component("restSettings")
@LocalScoped
class RestSettings {
    @Volatile
    internal var origins: List<String>? = XdAllowedOriginsSettings.get().allowedOrigins.asIterable().mapNotNull { getOrigin(it.origin) }
    private val listener: XdEntityListener<XdAllowedOriginsSettings> = object : XdEntityListener<XdAllowedOriginsSettings> {
        override fun updatedAsync(old: XdAllowedOriginsSettings, current: XdAllowedOriginsSettings) {
            // Only a change to the origins link triggers a rebuild; other field changes leave the
            // cache as it is.
            if (old.hasChanges(XdAllowedOriginsSettings::allowedOrigins)) {
                origins = current.allowedOrigins.asIterable().mapNotNull { getOrigin(it.origin) }
            }
        }
    }

    init {
        XdAllowedOriginsSettings.addListener(transientEntityStore, listener)
    }

    private val hubServiceAllowedOriginsProvider: HubServiceAllowedOriginsProvider
        get() = ServiceLocator.getBean("hubServiceAllowedOriginsProvider") as HubServiceAllowedOriginsProvider

    var allowAllOrigins: Boolean
        get() = XdAllowedOriginsSettings.get().allowAllOrigins
        set(allowAllOrigins) {
            XdAllowedOriginsSettings.get().allowAllOrigins = allowAllOrigins
        }

    val allAllowedOrigins: Set<String>?
        get() {
            // Null means every origin is allowed; otherwise trusted service origins and cached
            // stored origins are merged, duplicates collapsing in the set.
            if (allowAllOrigins) return null
            val serviceUrls = trustedHubServiceOrigins.toMutableSet()
            origins?.let {
                serviceUrls.addAll(it)
            }
            return serviceUrls
        }

    val trustedHubServiceOrigins: Set<String>
        get() = hubServiceAllowedOriginsProvider.trustedHubServiceOrigins

    internal fun getOrigin(homeUrl: String) = try {
        URL(homeUrl).authority
    } catch (ex: MalformedURLException) {
        homeUrl
    }

    /**
     * Stored entries found among the given values are kept and all others are deleted, and only
     * the missing values are created. Null counts as empty and so deletes every entry. Values are
     * compared as given, not reduced to authority.
     */
    fun setAllowedOrigins(origins: Iterable<String>?) {
        val allowedOrigins = origins?.toMutableSet() ?: mutableSetOf()
        XdAllowedOriginsSettings.get().allowedOrigins.asSequence().forEach {
            if (allowedOrigins.contains(it.origin)) {
                allowedOrigins.remove(it.origin)
            } else {
                it.delete()
            }
        }
        allowedOrigins.forEach {
            XdAllowedOriginsSettings.get().allowedOrigins.add(XdAllowedOrigin.new(it))
        }
    }

    val allowedOriginNames: Set<String>
        get() = XdAllowedOriginsSettings.get().allowedOrigins.asIterable().map { it.origin }.toSet()

    @PreDestroy
    fun close() {
        XdAllowedOriginsSettings.removeListener(transientEntityStore, listener)
    }
}
