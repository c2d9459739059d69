package jetbrains.youtrack.api.features

import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.XdQuery

/**
 * The state of a feature flag: on or off for everyone, or on for the members of some groups.
 */
interface FeatureFlagValue {
    /**
     * Whether the flag is on for the logged-in user.
     */
    fun isEnabled(): Boolean

    fun getUserGroups(): XdQuery<XdUserGroup>
}
