/*
 * Parses license keys into CharismaLicenseChecker instances and checks them against dates, product
 * type, minor version and hosting mode, turning each failure into a localized message. Most
 * companion getters read the checker returned by charismaLicenseChecker.getOrCreate() and fall
 * back to 0 or false when reading fails. Multipart keys are split on dots, each part is checked on
 * its own, and then the parts must agree on several fields. A key that passes getLicenseError also
 * triggers XdLicenseHistory.update().
 */
package jetbrains.youtrack.license

import java.math.BigInteger
import java.security.GeneralSecurityException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.DAYS

import jetbrains.charisma.main.applicationReleaseDateManager
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.diskSpaceManagement
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.ring.license.LicenseFlag
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.teamsys.license.runtime.InvalidLicenseException
import jetbrains.teamsys.license.runtime.LicenseChecker
import jetbrains.youtrack.api.application.LicenseDiskSpaceResolver
import jetbrains.youtrack.core.l10n.localizer

import kotlin.math.abs

import mu.KLogging

import org.joda.time.DateTime
import org.joda.time.Period

/**
 * Only the text before the first dot is parsed as a hexadecimal number, so for "1a2b.3c4d" the
 * superclass receives BigInteger("1a2b", 16) together with n.
 */
class CharismaLicenseChecker private constructor(username: String, license: String) : LicenseChecker(username, BigInteger(license.substringBefore("."), 16), n) {
    private val userCount: Int
    private val issueCount: Long
    private val projectCount: Int
    /**
     * Megabytes as stored in the key, with non-positive values replaced by Int.MAX_VALUE in init.
     */
    private val diskSpace: Int
    private val flags: Long
    private val freeUpgradeDays: Short
    /**
     * Epoch milliseconds when free upgrades end: generation time plus the key's upgrade period.
     */
    private val freeUpgradeEnd: Long

    companion object : KLogging() {
        private val n = java.math.BigInteger("263209838529653741309366162078767955401650210060093940479440536241110980313794956537153327107041219371342779419863684554849202277263853757273750327567871802106538309185809561001712198328099404198770096988081455939118836298393133358550417396551205893870871649995935725104508543665608276612812277299875371100701")
        /**
         * Bytes per megabyte (1024 * 1024), used to turn the diskSpace limit into a size for
         * comparison.
         */
        private val MB = 1048576
        private const val expectedProductType = 0
        private const val expectedProductMinorVersion = 0
        /**
         * Equals Int.MAX_VALUE, the same value init stores for an unlimited diskSpace;
         * isEnoughDiskSpace treats it as no limit.
         */
        private const val BROADCAST_INT = 2147483647
        private val DEFAULT_FREE_UPGRADE_PERIOD = Period.years(1)

        /**
         * Logs the exception text and picks one of three messages: a user-name message or a
         * license message for InvalidLicenseException, and a generic invalid-key message for
         * anything else.
         */
        private fun getInvalidKeyText(e: Throwable): String {
            logger.info("Invalid license key: ${getExceptionMessage(e)}")

            return if (e is InvalidLicenseException) {
                if (e.isUserNameInvalid) {
                    localizer.localizedMsg("LicenseChecker.User_name_is_invalid")
                } else {
                    localizer.localizedMsg("LicenseChecker.License_is_invalid")
                }
            } else {
                localizer.localizedMsg("CharismaLicenseChecker.Invalid_license_key")
            }
        }

        /**
         * Any Throwable, including one thrown while creating the checker, becomes a localized
         * message rather than propagating.
         */
        val licenseError: String?
            get() = try {
                getLicenseError(charismaLicenseChecker.getOrCreate())
            } catch (e: Throwable) {
                getInvalidKeyText(e)
            }

        /**
         * Checks a key that has not been stored yet, for example one just entered, without reading
         * the stored metadata.
         */
        fun getLicenseError(username: String, license: String): String? {
            return try {
                getLicenseError(CharismaLicenseChecker(username, license))
            } catch (e: Throwable) {
                getInvalidKeyText(e)
            }
        }

        /**
         * Returns null when the key has no dot, so a single-part key passes this check without
         * being parsed here.
         */
        fun getMultipartLicenseError(userName: String, license: String): String? {
            val licenses = license.split(".")

            if (licenses.size == 1) {
                return null
            }

            val checkers =
                try {
                    // Each part is built and run through getLicenseError, and the first part-level
                    // error is returned. Parse failures go through getInvalidKeyText.
                    licenses.map { CharismaLicenseChecker(userName, it) }.also {
                        it.mapNotNull { getLicenseError(it) }
                            .takeIf { it.isNotEmpty() }
                            ?.let { return it.first() }
                    }
                } catch (e: Throwable) {
                    return getInvalidKeyText(e)
                }

            // The first part is the reference that every part, including itself, is compared with
            // below.
            val hosted = LicenseFlag.HOSTED_SOLUTION.hasFlag(checkers.first().flags)
            val freeUpgradeEnd = checkers.first().freeUpgradeEnd
            val expiration = checkers.first().expirationTime
            val productType = checkers.first().productType

            // parts are expected in the order: YouTrack users, helpdesk agents, helpdesk reporters
            if (licenses.size >= 3) {
                val youtrackUsers = checkers[0].userCount
                val helpdeskAgents = checkers[1].userCount
                val helpdeskReporters = checkers[2].userCount

                // Requires agents ≤ users ≤ reporters. For example, 10 users, 5 agents and 50
                // reporters pass, while 10 users with 20 agents are rejected.
                if (youtrackUsers < helpdeskAgents || helpdeskReporters < youtrackUsers) {
                    logger.warn("Invalid multipart license submitted with $youtrackUsers users, $helpdeskAgents agents, $helpdeskReporters reporters")
                    return localizer.localizedMsg("CharismaLicenseChecker.Multipart_license_constraints_violation")
                }
            }

            // Identical part strings count as duplicates. Parts that differ only in text but
            // decode to the same values are not caught here.
            if (licenses.distinct().size < licenses.size) {
                logger.warn("Multipart license contains duplicates, rejecting")
                return localizer.localizedMsg("CharismaLicenseChecker.Multipart_license_constraints_violation")
            }

            checkers.forEach {
                if (hosted != LicenseFlag.HOSTED_SOLUTION.hasFlag(it.flags)) {
                    logger.warn("Licenses have difference in 'HOSTED_SOLUTION' flag")
                    return localizer.localizedMsg("CharismaLicenseChecker.Multipart_license_constraints_violation")
                }
                // Both dates may drift from the first part by up to one day (86,400,000 ms) before
                // the parts are rejected.
                if (abs(freeUpgradeEnd - it.freeUpgradeEnd) > TimeUnit.MILLISECONDS.convert(1, DAYS)) {
                    logger.warn("Licenses have difference in 'freeUpgradeEnd'")
                    return localizer.localizedMsg("CharismaLicenseChecker.Multipart_license_constraints_violation")
                }

                if (abs(expiration - it.expirationTime) > TimeUnit.MILLISECONDS.convert(1, DAYS)) {
                    logger.warn("Licenses have difference in 'expirationTime'")
                    return localizer.localizedMsg("CharismaLicenseChecker.Multipart_license_constraints_violation")
                }

                if (productType != it.productType) {
                    logger.warn("Licenses have difference in 'productType'")
                    return localizer.localizedMsg("CharismaLicenseChecker.Multipart_license_constraints_violation")
                }
            }

            return null
        }

        /**
         * Returns 0 when the stored license cannot be read. Only Exception is caught here, unlike
         * licenseError.
         */
        val licenseType_: Int
            get() {
                return try {
                    charismaLicenseChecker.getOrCreate().licenseType
                } catch (e: Exception) {
                    0
                }
            }

        /**
         * Reports false for every flag when the stored license cannot be read.
         */
        fun checkFlag(flag: LicenseFlag): Boolean {
            return try {
                flag.hasFlag(charismaLicenseChecker.getOrCreate().flags)
            } catch (e: Exception) {
                false
            }
        }

        val userCount: Int
            get() {
                return try {
                    charismaLicenseChecker.getOrCreate().userCount
                } catch (e: Exception) {
                    0
                }
            }

        val issueCount: Long
            get() {
                return try {
                    charismaLicenseChecker.getOrCreate().issueCount
                } catch (e: Exception) {
                    0L
                }
            }

        val licenseGenerationTime: Long
            get() {
                return try {
                    charismaLicenseChecker.getOrCreate().generationTime
                } catch (e: Exception) {
                    0L
                }
            }

        val licenseExpirationTime: Long
            get() {
                return try {
                    charismaLicenseChecker.getOrCreate().expirationTime
                } catch (e: Exception) {
                    0L
                }
            }

        val licenseFreeUpdateEnd: Long
            get() {
                return try {
                    charismaLicenseChecker.getOrCreate().freeUpgradeEnd
                } catch (e: Exception) {
                    0L
                }
            }

        val projectCount: Int
            get() {
                return try {
                    charismaLicenseChecker.getOrCreate().projectCount
                } catch (e: Exception) {
                    0
                }
            }

        /**
         * Passes the key's raw megabyte value through the licenseDiskSpaceResolver bean and
         * returns that result. Any exception yields 0, which then allows no storage.
         */
        val diskSpace: Int
            get() {
                return try {
                    (ServiceLocator.getBean("licenseDiskSpaceResolver") as LicenseDiskSpaceResolver).resolveLicenseDiskSpace(charismaLicenseChecker.getOrCreate().diskSpace)
                } catch (e: Exception) {
                    0
                }
            }

        /**
         * With a resolved limit of 1024, storage up to 1024 × 1,048,576 = 1,073,741,824 is
         * allowed.
         */
        val isEnoughDiskSpace: Boolean
            get() {
                val allowedDiskSpace = diskSpace.toLong()
                // A resolved Int.MAX_VALUE skips the storage comparison entirely.
                return if (allowedDiskSpace == BROADCAST_INT.toLong()) {
                    true
                } else diskSpaceManagement.storageSizeWithBackups <= allowedDiskSpace * (MB).toLong()
            }

        /**
         * Holds the charismaLicenseChecker monitor while checking and throws the constraint
         * exception when the limit is exceeded.
         */
        fun checkIsEnoughDiskSpace() {
            synchronized(charismaLicenseChecker) { if (!isEnoughDiskSpace) throw ConstraintsValidationException(UserConstraintValidationException(localizer.localizedMsg("CharismaLicenseChecker.Can_t_complete_operation_due_to_license_restrictions_disk_space_limit_exceeded"))) }
        }

        /**
         * Returns the name and key from the defaultFreeLicenseName and defaultFreeLicenseKey
         * beans, in that order.
         */
        fun getFreeLicense(): Pair<String, String> {
            val freeLicenseName = ServiceLocator.getBean("defaultFreeLicenseName") as String
            val freeLicenseKey = ServiceLocator.getBean("defaultFreeLicenseKey") as String
            return Pair(freeLicenseName, freeLicenseKey)
        }

        /**
         * A null or empty stored username makes the no-argument constructor fail before any key is
         * parsed.
         */
        @Throws(InvalidLicenseException::class)
        private fun getNullSafeUsername(): String {
            val username = xdApplicationMetaData.username
            return if (username == null || username.isEmpty()) {
                throw InvalidLicenseException(localizer.localizedMsg("youtrack.license.error.username_not_set"), true)
            } else username
        }

        @Throws(InvalidLicenseException::class)
        private fun getNullSafeLicense(): String {
            // Surrounding whitespace is trimmed first, so a key made only of whitespace counts as
            // not set.
            val license = xdApplicationMetaData.license?.trim()
            return if (license == null || license.isEmpty()) {
                throw InvalidLicenseException(localizer.localizedMsg("CharismaLicenseChecker.License_is_not_set"))
            } else license
        }

        /**
         * GeneralSecurityException is rethrown wrapped in RuntimeException. Other exceptions from
         * getOrCreate propagate unchanged.
         */
        val isFreeUpgradeAllowed: Boolean
            get() = try {
                !isFreeUpgradePeriodExpired(charismaLicenseChecker.getOrCreate())
            } catch (e: GeneralSecurityException) {
                throw RuntimeException(e)
            }

        /**
         * Checks run in this order and stop at the first failure: generation date, expiration,
         * free-upgrade period, product type, minor version, then hosting mode.
         */
        private fun getLicenseError(lc: CharismaLicenseChecker): String? {
            val generationTime = lc.generationTime
            // Tolerates a generation time up to one day in the future. Anything later is rejected.
            if (generationTime > DateTime.now().plusDays(1).millis) {
                return localizer.localizedMsg("CharismaLicenseChecker.The_license_was_not_generated_yet_;-")
            }
            val isHosted = ConfigurationUtil.isYoutrackHosted
            // On hosted installs, license types 2 and 0 get specific expiry texts. All other cases
            // get the generic expired message.
            if (lc.expirationTime < System.currentTimeMillis()) {
                if (isHosted) {
                    if (lc.licenseType == 2) {
                        return localizer.localizedMsg("CharismaLicenseChecker.Thank_you_for_trying_YouTrack_Your_free_trial_has_ended_Don_t_worry_all_your_data_is_safe_Choose_one_of_the_commercial_plans_or_switch_to_a_free_plan_to_continue_right_from_where_you_left")
                    } else if (lc.licenseType == 0) {
                        return localizer.localizedMsg("CharismaLicenseChecker.Thank_you_for_choosing_YouTrack_Your_current_subscription_has_ended_Don_t_worry_all_your_data_is_safe_Please_extend_your_subscription_or_change_your_plan_to_continue_right_from_where_you_stopped")
                    }
                }
                return localizer.localizedMsg("CharismaLicenseChecker.The_license_has_expired")
            }

            // Only self-hosted installs can fail this check; see isFreeUpgradePeriodExpired.
            if (isFreeUpgradePeriodExpired(lc)) {
                return localizer.localizedMsg("CharismaLicenseChecker.Free_upgrade_period_has_expired")
            }

            if (lc.productType != 0) {
                return localizer.localizedMsg("CharismaLicenseChecker.Invalid_product_type")
            }

            val productMinorVersion = lc.productMinorVersion
            // Accepts only a minor version of 0 or Int.MAX_VALUE.
            if (productMinorVersion != 2147483647 && productMinorVersion != 0) {
                return localizer.localizedMsg("CharismaLicenseChecker.Invalid_product_minor_version")
            }

            // The key's HOSTED_SOLUTION flag must match the deployment, in both directions.
            val allowHostedSolution = LicenseFlag.HOSTED_SOLUTION.hasFlag(lc.flags)
            if (allowHostedSolution && !isHosted) {
                return localizer.localizedMsg("CharismaLicenseChecker.This_license_can_be_used_only_for_YouTrack_InCloud")
            }

            if (!allowHostedSolution && (isHosted)) {
                return localizer.localizedMsg("CharismaLicenseChecker.Can_t_use_this_license_for_YouTrack_InCloud")
            }
            // Runs only when every check has passed, including once for each part checked in
            // getMultipartLicenseError.
            XdLicenseHistory.update()
            return null
        }

        /**
         * On a self-hosted install whose release date is later than freeUpgradeEnd, the period
         * counts as expired unless XdLicenseHistory allows the update. Hosted installs always
         * return false.
         */
        private fun isFreeUpgradePeriodExpired(lc: CharismaLicenseChecker): Boolean {
            if (!ConfigurationUtil.isYoutrackHosted) {
                val releaseDate = applicationReleaseDateManager.releaseDate
                if (lc.freeUpgradeEnd < releaseDate) {
                    return !XdLicenseHistory.isUpdateAfterLicenseExpirationAllowed()
                }
            }

            return false
        }

        /**
         * When the exception has no message, a localized text naming the exception class is used
         * instead.
         */
        private fun getExceptionMessage(e: Throwable): String {
            return e.message
                ?: localizer.localizedMsg("CharismaLicenseChecker.Error_{0}", e.javaClass.name)
        }
    }

    /**
     * Builds the checker from the stored username and key, throwing InvalidLicenseException when
     * either is missing.
     */
    constructor() : this(getNullSafeUsername(), getNullSafeLicense())

    /**
     * Each getValue result is assigned according to its place in this sequence of calls.
     */
    init {
        val userCount = this.getValue(31).toInt()
        issueCount = this.getValue(63)
        projectCount = this.getValue(31).toInt()
        flags = this.getValue(63)
        freeUpgradeDays = this.getValue(15).toInt().toShort()
        // A stored upgrade period of 0 days means one year. Otherwise the stored number of days is
        // used.
        val freeUpdatePeriod = if (freeUpgradeDays.toInt() == 0) DEFAULT_FREE_UPGRADE_PERIOD else Period.days(freeUpgradeDays.toInt())
        val ds = this.getValue(31).toInt()
        // A non-positive disk value is stored as Int.MAX_VALUE, which isEnoughDiskSpace treats as
        // unlimited.
        diskSpace = if (ds > 0) ds else 2147483647
        // reporters are stored in units of ten
        val reporterCount = this.getValue(12).toInt() * 10
        // The total includes reporters. For example, 25 users and a stored reporter value of 3
        // give 25 + 30 = 55.
        this.userCount = userCount + reporterCount
        val generationTime = this.generationTime
        // For example, a key generated at time T with a 30-day period gets freeUpgradeEnd = T + 30
        // days.
        this.freeUpgradeEnd = DateTime(generationTime).plus(freeUpdatePeriod).millis
    }
}
