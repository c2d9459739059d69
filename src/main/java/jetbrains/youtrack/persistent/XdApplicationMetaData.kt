/*
 * Holds server-wide settings in one persisted singleton entity: license credentials, locale, time
 * zone, upload and export limits, logo and banner. The companion creates the singleton with
 * defaults and records applied refactorings by uid. Link ids and custom field numbers come from
 * persistent sequences keyed by this entity's id, which need a current persistent transaction.
 * Before each flush, changes to license or logo are checked against the license checker, and time
 * zone or upload size changes are written to the security log. First-run and welcome-redirect
 * flags are forwarded to applicationStartupStateHolder instead of being stored on the entity.
 */
package jetbrains.youtrack.persistent

import java.util.GregorianCalendar
import java.util.Locale
import java.util.UUID

import jetbrains.charisma.date.suitableTimezones
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentSequence
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.ring.license.LicenseFlag
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.XdPersistentImageFile
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.license.CharismaLicenseChecker

import kotlinx.dnq.XdEntity
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.singleton.XdSingletonEntityType
import kotlinx.dnq.util.getOldValue
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdBlobStringProp
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdStringProp

import mu.KLogger

import org.joda.time.DateTimeZone

class XdApplicationMetaData(entity: Entity) : XdEntity(entity) {

    companion object : XdSingletonEntityType<XdApplicationMetaData>("ApplicationMetaData", LegacyStoreContainer) {
        const val LOGO_MAX_WIDTH = 250
        const val LOGO_MAX_HEIGHT = 80

        val securityLogger: KLogger = XdUser.logger("security")

        /**
         * True when at least one XdRefactoringDescriptor carries this uid.
         */
        fun refactoringApplied(uid: String) = XdRefactoringDescriptor.query(
            XdRefactoringDescriptor::uid eq uid
        ).isNotEmpty

        /**
         * Creation is skipped when a descriptor with this uid already exists, so a repeated call
         * adds nothing.
         */
        fun saveAsAppliedRefactoring(uid: String) {
            if (!refactoringApplied(uid)) {
                XdRefactoringDescriptor.new {
                    this.uid = uid
                }
            }
        }

        /**
         * Without the applicationMetaData bean, this returns the default locale without touching
         * the store. Otherwise it opens a transaction whose read may also store the default
         * locale.
         */
        fun getLocale(): Locale {
            return if (ServiceLocator.beanDefined("applicationMetaData")) {
                transactional { xdApplicationMetaData.localeNoTransaction } as Locale
            } else {
                ILocalizer.DEFAULT_LOCALE
            }
        }

        override fun XdApplicationMetaData.initSingleton() {
            // The locale is stored as a language tag with underscores, so "pt-BR" becomes "pt_BR".
            serverLocale = ILocalizer.DEFAULT_LOCALE.toLanguageTag().replace("-", "_")
            uuid = UUID.randomUUID().toString()
            // 10MB limit
            maxUploadFileSize = (10 * 1024 * 1024).toLong()
            maxExportItems = 500

            // These flags are set only here, when the singleton is first created.
            applicationStartupStateHolder.isApplicationFirstRun = true
            //redirectToWelcomeForm is set only if application is starting in the first time
            applicationStartupStateHolder.redirectToWelcomeForm = true
        }
    }

    var username: String? by xdBlobStringProp()
    var license: String? by xdBlobStringProp()
    var domain: String? by xdBlobStringProp()
    var httpsOnly: Boolean by xdBooleanProp()
    var defaultTimeZoneId: String? by xdStringProp()
    var defaultDateFieldFormat: String? by xdStringProp()
    var administratorEmail: String? by xdStringProp()
    var touchedByBuild: Int by xdIntProp()
    var touchedByVersion: String? by xdStringProp()
    var rtlEnabled: Boolean by xdBooleanProp()
    /**
     * Read through getLocaleInternalIdentifier or locale.
     */
    private var serverLocale: String? by xdStringProp()
    var uuid: String? by xdStringProp()
    var logo: XdPersistentImageFile? by xdLink0_1(XdPersistentImageFile, null, OnDeletePolicy.CLEAR, OnDeletePolicy.CLEAR)
    var maxExportItems: Int by xdIntProp()
    var maxUploadFileSize: Long by xdLongProp()
    var serverShortcuts: String? by xdStringProp()
    var globalBanner: String? by xdStringProp()
    var globalBannerEnabled: Boolean by xdBooleanProp()

    /**
     * The sequence name is the entity id string plus a suffix, so this sequence and linkId never
     * share a counter. It throws when there is no current session or the session is not a
     * PersistentStoreTransaction.
     */
    val nextCFNumberSequence: PersistentSequence
        get() {
            return persistentEntityStore.getSequence(
                DnqUtils.getCurrentPersistentSession() as? PersistentStoreTransaction
                    ?: throw IllegalStateException("No current persistent session"),
                this.entityId.toString() + "nextCFNumberGenerator"
            )
        }

    private val linkId: PersistentSequence
        get() {
            return persistentEntityStore.getSequence(
                DnqUtils.getCurrentPersistentSession() as? PersistentStoreTransaction
                    ?: throw IllegalStateException("No current persistent session"),
                this.entityId.toString() + "linkId"
            )
        }

    /**
     * The getter ignores this instance and goes through the companion, which opens its own
     * transaction. The setter stores the underscore form.
     */
    var locale: Locale
        get() = XdApplicationMetaData.getLocale()
        set(value) {
            this.serverLocale = value.toLanguageTag().replace("-", "_")
        }


    fun getLocaleInternalIdentifier(): String? {
        return this.serverLocale
    }

    val defaultFirstDayOfWeek: Int get() {
        // Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, so a Monday-first locale gives 1
        // and a Sunday-first locale gives 0. The value comes from localizer.serverLocale, not from
        // this entity's field.
        return GregorianCalendar(localizer.serverLocale).firstDayOfWeek - 1 // subtract 1 to translate into zero-based index
    }

    fun getTimeZoneId(): String {
        // A null or empty stored id falls back to the default from suitableTimezones.
        return defaultTimeZoneId?.takeIf { it.isNotEmpty() } ?: suitableTimezones.getDefault().id
    }

    val timezone: DateTimeZone get() {
        // Joda throws IllegalArgumentException when the id is unknown.
        return DateTimeZone.forID(getTimeZoneId())
    }

    var redirectToWelcomeForm: Boolean
        get() = applicationStartupStateHolder.redirectToWelcomeForm
        set(value) {
            applicationStartupStateHolder.redirectToWelcomeForm = value
        }

    var isApplicationFirstRun: Boolean
        get() = applicationStartupStateHolder.isApplicationFirstRun
        set(value) {
            applicationStartupStateHolder.isApplicationFirstRun = value
        }

    override fun beforeFlush() {
        super.beforeFlush()

        // License checks run only when not hosted and only when username or license changed in
        // this transaction. A null value is passed as an empty string.
        if (!ConfigurationUtil.isYoutrackHosted &&
            (hasChanges(XdApplicationMetaData::username) ||
                    hasChanges(XdApplicationMetaData::license))
        ) {
            // The single-license check runs first, and its error is thrown before the multipart
            // check is reached.
            CharismaLicenseChecker.getLicenseError(username ?: "", license ?: "")?.let {
                throw ConstraintsValidationException(UserConstraintValidationException(it, entity))
            }
            CharismaLicenseChecker.getMultipartLicenseError(username ?: "", license ?: "")?.let {
                throw ConstraintsValidationException(UserConstraintValidationException(it, entity))
            }
        }
        // Only setting a new non-null logo is rejected under the flag, so clearing the logo always
        // passes.
        logo?.let {
            if (hasChanges(XdApplicationMetaData::logo) &&
                CharismaLicenseChecker.checkFlag(LicenseFlag.CHANGE_LOGO_FORBIDDEN)
            ) {
                throw ConstraintsValidationException(
                    UserConstraintValidationException(
                        localizer.localizedMsg("ApplicationMetaData.Can_t_change_logo_due_to_license_restrictions"),
                        entity
                    )
                )
            }
        }

        // Logging only; the old value comes from the transaction's recorded state.
        if (hasChanges(XdApplicationMetaData::defaultTimeZoneId)) {
            securityLogger.info("Default timezone has been changed from ${getOldValue(XdApplicationMetaData::defaultTimeZoneId)} to ${this.defaultTimeZoneId}")
        }
        if (hasChanges(XdApplicationMetaData::maxUploadFileSize)) {
            securityLogger.info("Max upload file size has been changed from ${getOldValue(XdApplicationMetaData::maxUploadFileSize)} to ${this.maxUploadFileSize}")
        }
    }

    fun getMultipartLicense(): MultipartLicense {
        // The license is split on dots. For example "a.b.c" gives YouTrack part "a", agent "b" and
        // reporter "c", while "a" alone leaves both helpdesk parts null. Parts after the third are
        // ignored.
        val splitLicense = license?.split(".") ?: throw IllegalStateException("License is not set yet")
        val username = username ?: throw IllegalStateException("License is not set yet")
        return MultipartLicense(
            username,
            splitLicense.first(),
            splitLicense.getOrNull(1),
            splitLicense.getOrNull(2)
        )
    }

    data class MultipartLicense(
        val username: String,
        val youtrackLicense: String,
        val helpdeskAgentLicense: String?,
        val helpdeskReporterLicense: String?
    ) {
        /**
         * Both flags are computed once, when the object is constructed.
         */
        val hasHelpdeskAgents: Boolean = helpdeskAgentLicense != null
        val hasHelpdeskReporters: Boolean = helpdeskReporterLicense != null
    }

    /**
     * Every read increments the persistent sequence, so two reads return different ids. It needs a
     * current transaction.
     */
    val nextLinkId: Long
        get() = linkId.increment()

    /**
     * Every read consumes the next number from the per-entity custom field sequence, so it should
     * not be read just to inspect it.
     */
    val customFieldNumber: Long
        get() {
            return nextCFNumberSequence.increment()
        }

    val localeNoTransaction: Locale
        get() {
            // A read can write: when no locale is stored, the default is saved in underscore form.
            var locale = serverLocale
            if (locale == null) {
                locale = ILocalizer.DEFAULT_LOCALE.toLanguageTag().replace("-", "_")
                serverLocale = locale
            }
            // Throws when the localizer has no entry for the stored id, so a stored custom locale
            // needs its translations to be available at runtime.
            val entrty = localizer.byLocaleId(locale)
                ?: throw IllegalStateException("Cannot find your custom locale $locale Probably you've lost the parameter 'jetbrains.mps.webr.i18n.custom-translations'")
            return entrty.locale
        }
}
