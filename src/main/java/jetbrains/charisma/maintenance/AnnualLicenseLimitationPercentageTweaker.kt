/*
 * Declares an optional hook that takes the user-count and disk-usage limitations and returns
 * adjusted replacements.
 */
package jetbrains.charisma.maintenance

import jetbrains.youtrack.license.Limitation

interface AnnualLicenseLimitationPercentageTweaker {

    fun recalculateUsersCountLimitation(limitation: Limitation): Limitation

    fun recalculateDiskUsageLimitation(limitation: Limitation): Limitation
}
