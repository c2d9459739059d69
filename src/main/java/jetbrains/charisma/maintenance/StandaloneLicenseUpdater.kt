/*
 * On non-hosted installations, writes license data into the application metadata in two separate
 * transactions. The first copies the name and key from configuration parameters, but only when
 * both are present and the checker reports no error. The second runs afterwards and sees that
 * result. It installs the free pack license when the freeLicense parameter is true or when the
 * metadata still lacks a name or license. A forced free license therefore replaces a configured
 * one.
 */
package jetbrains.charisma.maintenance

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.misc.LicenseUpdater
import jetbrains.youtrack.core.l10n.getLocalizer
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.license.CharismaLicenseChecker

import mu.KLogging

import org.springframework.stereotype.Component

@Component
class StandaloneLicenseUpdater : LicenseUpdater {
    override val enabled: Boolean
        get() = !ConfigurationUtil.isYoutrackHosted

    override val ordinal: Int
        get() = 0

    override fun update(ignoreLastUpdateTime: Boolean) {

        transactional {
            val amd = xdApplicationMetaData

            val userName = ConfigurationParameter.getParameter("jetbrains.youtrack.licenseName")
            val licenseKey = ConfigurationParameter.getParameter("jetbrains.youtrack.licenseKey")

            if(userName.isNullOrEmpty() || licenseKey.isNullOrEmpty()) {
                return@transactional
            }

            // The check above guarantees that both values are non-null here.
            val error = CharismaLicenseChecker.getLicenseError(userName!!, licenseKey!!)

            // A non-empty error means the key was rejected, and the existing metadata stays
            // untouched.
            if (!error.isNullOrEmpty()) {
                logger.error("Invalid license data provided, falling back. Error: $error")
                return@transactional
            }

            // Values are compared before writing, so unchanged fields are not rewritten.
            if (amd.username != userName) {
                amd.username = userName
            }

            if (amd.license != licenseKey) {
                amd.license = licenseKey
            }
        }

        transactional {
            val (freePackUsername, freePackLicense) = CharismaLicenseChecker.getFreeLicense()
            // An unusable free license aborts the whole update with a localized message.
            if (freePackUsername!!.isNullOrEmpty() || freePackLicense!!.isNullOrEmpty()) {
                throw RuntimeException(getLocalizer().localizedMsg("YouTrackInit.Free_pack_license_is_invalid"))
            }

            val amd = xdApplicationMetaData
            // Boolean.valueOf is false for null and for anything other than "true", ignoring case.
            var setFreeLicense = java.lang.Boolean.valueOf(ConfigurationParameter.getParameter("jetbrains.youtrack.freeLicense"))

            if (setFreeLicense || amd.license.isNullOrEmpty() || amd.username.isNullOrEmpty()) {
                amd.username = freePackUsername
                amd.license = freePackLicense
            }
        }
    }

    companion object : KLogging()

}
