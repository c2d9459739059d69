package jetbrains.youtrack.config

import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.isYoutrackHosted
import jetbrains.youtrack.gaprest.util.SingletonEntity

/**
 * Whether the server runs as a hosted service.
 */
class HostedFrontendConfig : SingletonEntity() {
    val enabled: Boolean by readOnlyDelegate { isYoutrackHosted() }

    override fun canAccess() = true
}
