/*
 * A feature flag value enabled for a set of user groups: get chooses between a global value and a
 * group set, isEnabled checks whether the logged-in user belongs to a group, and getUserGroups
 * turns the set back into a database query.
 */
package jetbrains.charisma.maintenance.featureFlags.base

import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.api.features.FeatureFlagValue
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.query

class PerGroupFlagValue(groups: Iterable<XdUserGroup> = emptyList()) : FeatureFlagValue {

    /**
     * Copied into a set, so a repeated group counts once and later changes to the caller's
     * iterable do not affect this value.
     */
    val groups = groups.toSet()

    companion object {
        // The all-users group anywhere wins: [A, all users] gives ENABLED, an empty list gives
        // DISABLED, and [A, B] is wrapped as a group set.
        fun get(groups: Iterable<XdUserGroup>): FeatureFlagValue {
            if (groups.any { it.allUsersGroup }) {
                return GlobalFlagValue.ENABLED
            }

            return if (groups.isNotEmpty()) PerGroupFlagValue(groups) else GlobalFlagValue.DISABLED
        }
    }

    /**
     * Evaluated on each call against whoever is logged in, so one value answers differently for
     * different users; an empty set gives false.
     */
    override fun isEnabled() = groups.any { xdLoggedInUser.isInGroup(it) }

    /**
     * Builds the query from the stored groups' entities, and an empty set returns an empty query.
     */
    override fun getUserGroups(): XdQuery<XdUserGroup> = if (groups.isEmpty()) emptyQuery(XdUserGroup) else
        XdUserGroup.all().query(IterableDecorator(groups.filterNotNull().map { it.entity }))
}
