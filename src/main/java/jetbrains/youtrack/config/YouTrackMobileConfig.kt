package jetbrains.youtrack.config

import jetbrains.youtrack.gaprest.util.SingletonEntity

/**
 * The part of the client configuration meant for mobile clients; the server sets nothing in it.
 */
class YouTrackMobileConfig : SingletonEntity() {
    override fun canAccess() = true
}
