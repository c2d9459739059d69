/*
 * Counts license changes on standalone installations in the statistics service, all under the
 * "standaloneLicense" group. isActive restricts handling to non-hosted instances that are allowed
 * to collect statistics. handle compares the old and current license parameters and increments one
 * counter per condition met. The checks are independent, so a single change can bump several
 * counters, for example a move from cloud together with a higher user count.
 */
package jetbrains.charisma.maintenance

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.youtrack.api.statistics.StatisticsFeatureDescription
import jetbrains.youtrack.api.statistics.getStatisticsService
import jetbrains.youtrack.license.CharismaLicenseCheckerContainer
import jetbrains.youtrack.license.LicenseParamsChangeListener

import org.springframework.stereotype.Service

/**
 * Collects statistics on license changes of a standalone installation.
 */
@Service
class StandaloneLicenseParamsChangeListener : LicenseParamsChangeListener {
    private val movedToStandaloneFromCloud = newFeature("movedToStandaloneFromCloud")
    private val increasedUsers = newFeature("increasedUsers")
    private val decreasedUsers = newFeature("decreasedUsers")
    private val newLicenseWithSameUsers = newFeature("newLicenseWithSameUsers")

    override fun isActive(): Boolean {
        return !ConfigurationUtil.isYoutrackHosted && getStatisticsService().isAllowedToCollectStat()
    }

    override fun handle(old: CharismaLicenseCheckerContainer.LicenseParamsShort, current: CharismaLicenseCheckerContainer.LicenseParamsShort) {
        // A zero generation time means there was no previous license, so nothing is counted.
        if (old.generationTime == 0L) {
            return
        }

        // Only a newer license counts as new, and only when the old one was not hosted and the
        // user count stayed the same.
        if (old.generationTime < current.generationTime) {
            if (!old.hosted && (old.userCount == current.userCount)) {
                getStatisticsService().incForInstance(newLicenseWithSameUsers)
            }
        }

        // This is counted whenever the old license was hosted, whatever the other fields are.
        if (old.hosted) {
            getStatisticsService().incForInstance(movedToStandaloneFromCloud)
        }

        // For example, going from 10 to 25 users increments increasedUsers, and going from 25 to
        // 10 increments decreasedUsers.
        if (old.userCount != (current.userCount)) {
            if (current.userCount > old.userCount) {
                getStatisticsService().incForInstance(increasedUsers)
            } else {
                getStatisticsService().incForInstance(decreasedUsers)
            }
        }
    }

    private fun newFeature(feature: String): StatisticsFeatureDescription {
        return StatisticsFeatureDescription("standaloneLicense", feature)
    }
}
