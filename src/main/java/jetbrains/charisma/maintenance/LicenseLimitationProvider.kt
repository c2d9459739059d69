/*
 * Builds the list of license limitations shown to callers, each pairing a value measured from this
 * installation with a value from CharismaLicenseChecker. User count comes from Hub when there is
 * no embedded Hub, otherwise or on failure from local non-banned users. Disk space comes from
 * DiskSpaceManagement, and counts come from DNQ queries. An optional injected
 * AnnualLicenseLimitationPercentageTweaker may replace the user-count and disk-space entries.
 * Hosting mode changes which entries are added and shifts the expiration date.
 */
package jetbrains.charisma.maintenance

import java.util.concurrent.TimeUnit

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.diskSpaceManagement
import jetbrains.charisma.persistent.permissions
import jetbrains.charisma.persistent.security.ringApi
import jetbrains.jetpass.client.Filter
import jetbrains.jetpass.client.accounts.Partial
import jetbrains.ring.license.LicenseFlag
import jetbrains.youtrack.config.ringConfig
import jetbrains.youtrack.core.legacy.transactionalReadonly
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.license.Limitation
import jetbrains.youtrack.license.TimeLimitation
import jetbrains.youtrack.persistent.filterBanned

import kotlinx.dnq.query.roughSize
import kotlinx.dnq.query.size

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("licenseLimitationProvider")
class LicenseLimitationProvider {
    companion object : KLogging()

    /**
     * Optional bean; when absent, the user-count and disk-space limitations are used unchanged.
     */
    @Autowired(required = false)
    var annualLicenseLimitationPercentageTweaker: AnnualLicenseLimitationPercentageTweaker? = null

    /**
     * Recomputed on every access, running queries and possibly a Hub request each time.
     */
    val limitations: Collection<Limitation>
        get() {
            val limitationList = ArrayList<Limitation>()
            var licenseExpires = CharismaLicenseChecker.licenseExpirationTime
            val freeUpdateEnd = CharismaLicenseChecker.licenseFreeUpdateEnd
            val isBanGuestForbidden = CharismaLicenseChecker.checkFlag(LicenseFlag.BAN_GUEST_FORBIDDEN)
            val usersCountLimitation = Limitation("user_count", userCountForLicenseCheck.toLong(), CharismaLicenseChecker.userCount.toLong(), Integer.MAX_VALUE.toLong())
            limitationList.add(annualLicenseLimitationPercentageTweaker?.recalculateUsersCountLimitation(usersCountLimitation)
                ?: usersCountLimitation)
            limitationList.add(Limitation("project_count", XdProject.all().size().toLong(), CharismaLicenseChecker.projectCount.toLong(), Integer.MAX_VALUE.toLong()))
            // Drafts and deleted issues are excluded, and roughSize gives an approximate count.
            limitationList.add(Limitation("issue_count", permissions.excludeDraftsAndDeleted(XdIssue.all()).roughSize().toLong(), CharismaLicenseChecker.issueCount, java.lang.Long.MAX_VALUE))
            // When the licensed disk space equals Integer.MAX_VALUE, no measurement is made and 0
            // is used. Otherwise bytes are shifted right by 20 to whole MiB, so 3,145,728 bytes
            // become 3.
            val diskSpaceLimitation = Limitation("disk_space", if (CharismaLicenseChecker.diskSpace.toLong() == Integer.MAX_VALUE.toLong()) 0L else diskSpaceManagement.storageSizeWithBackups shr 20, CharismaLicenseChecker.diskSpace.toLong(), Integer.MAX_VALUE.toLong())
            limitationList.add(annualLicenseLimitationPercentageTweaker?.recalculateDiskUsageLimitation(diskSpaceLimitation)
                ?: diskSpaceLimitation)

            if (ConfigurationUtil.isYoutrackHosted) {
                // Added only for hosted installations; the licensed value is 0 when
                // BAN_GUEST_FORBIDDEN is set, else 1.
                limitationList.add(Limitation("private_projects", 0L, (if (isBanGuestForbidden) 0L else 1L), 0L))
            }

            // A Long.MAX_VALUE expiration is passed through with the same value as the last
            // argument; any other expiration uses 0 there.
            if (java.lang.Long.MAX_VALUE == licenseExpires) {
                limitationList.add(TimeLimitation("expiration_date", 0L, licenseExpires, licenseExpires))
            } else {
                if (ConfigurationUtil.isYoutrackHosted && !isTrial) {
                    // For hosted non-trial licenses, the reported expiration is moved 30 days
                    // earlier than the checker's value.
                    licenseExpires -= TimeUnit.DAYS.toMillis(30L)
                }
                limitationList.add(TimeLimitation("expiration_date", 0L, licenseExpires, 0L))
            }

            // The free-update end is reported only for non-hosted installations whose value is not
            // Long.MAX_VALUE.
            if (freeUpdateEnd != java.lang.Long.MAX_VALUE && !ConfigurationUtil.isYoutrackHosted) {
                limitationList.add(TimeLimitation("free_update_end", 0L, freeUpdateEnd, 0L))
            }

            limitationList.add(Limitation("change_logo_forbidden", 0L, if (CharismaLicenseChecker.checkFlag(LicenseFlag.CHANGE_LOGO_FORBIDDEN)) 1L else 0L, 0L))
            return limitationList
        }

    val isTrial: Boolean
        get() = CharismaLicenseChecker.licenseType_ == 2

    val userCountForLicenseCheck: Int
        get() = transactionalReadonly { doGetUserCountForLicenseCheck() } as Int

    private fun doGetUserCountForLicenseCheck(): Int {
        // Hub is queried only when it is external; with an embedded Hub the local count is used
        // directly.
        if (!ringConfig.hasEmbeddedHub) {
            try {
                val userClient = ringApi.ringClient.userClient
                val filter = Filter()
                filter.query("hasLicense: {" + ringConfig.youTrackServiceId + "} and not is: banned")
                val partial = userClient.getUserPage(filter, Partial.user(Partial.User.ID))
                val total = partial.total
                // A null or zero total from Hub falls back to the local count.
                return total?.takeIf { total != 0 } ?: countLocalNonBannedUsers()
            } catch (e: Exception) {
                // Any exception from the Hub call is logged, and the code falls through to the
                // local count.
                logger.warn("License limitation provider can't get user count from Hub, falling back to local user count", e)
            }
        }
        return countLocalNonBannedUsers()
    }

    /**
     * @return count of local non banned users
     */
    private fun countLocalNonBannedUsers(): Int = XdUser.allUsers.filterBanned(false).size()

}
