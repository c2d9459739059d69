/*
 * Publishes hub connection settings to the frontend as read-only properties of a singleton entity
 * that any caller may read. Links to individual hub services sit in the nested
 * RingServicesFrontendConfig.
 */
package jetbrains.youtrack.config

import com.intellij.hub.auth.oauth2.token.GuestToken
import java.util.Locale
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.gaprest.util.SingletonEntity

class RingFrontendConfig: SingletonEntity() {

    val url by readOnlyDelegate { ringUrls.hubUrl }

    val serviceId by readOnlyDelegate { ringConfig.youTrackServiceId }
    val enabled by readOnlyDelegate { ringConfig.isEnabled }
    val broken by readOnlyDelegate { ringConfig.isBroken }
    val readOnly by readOnlyDelegate { ringConfig.isReadOnly }
    val hasEmbeddedHub by readOnlyDelegate { ringConfig.hasEmbeddedHub }

    val services by readOnlyDelegate { RingServicesFrontendConfig() }

    // A guest token is handed out only when the request comes from a known search bot
    val searchBotToken by readOnlyDelegate {
        // The header is lowercased with the root locale so matching does not depend on the
        // server's language settings. A missing request or header becomes an empty string before
        // matching.
        val userAgent = gapRequest?.getHeader("User-Agent")?.toLowerCase(Locale.ROOT) ?: ""
        (if (SEARCH_BOTS.any { userAgent.contains(it) }) userAgent else null)?.let { GuestToken.encode() }
    }

    /**
     * Returning true lets the frontend read these settings without any permission check.
     */
    override fun canAccess() = true
}
