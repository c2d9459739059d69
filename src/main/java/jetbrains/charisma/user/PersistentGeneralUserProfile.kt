/*
 * Reads and writes a user's general settings as fields of that user's stored profile, which is
 * fetched once when the object is built. Locale, time zone and date format fall back to
 * application-wide values when the profile holds nothing for them. The online-status and
 * silent-apply settings are stored negated, and feature tracking goes straight to the profile.
 */
package jetbrains.charisma.user

import jetbrains.charisma.date.suitableTimezones
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.plugin.GeneralUserProfile
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.persistent.XdUserProfile
import jetbrains.youtrack.persistent.profile
import jetbrains.youtrack.update.Feature
import org.joda.time.DateTimeZone
import java.util.Locale

/**
 * General settings kept in the user's profile; what the user has not set falls back to the
 * application's defaults.
 */
internal class PersistentGeneralUserProfile(override val user: XdUser) : GeneralUserProfile {
    /**
     * Fetched once; every read and write below goes to this same profile object.
     */
    private val profile: XdUserProfile = user.profile

    override var filterFolder: XdIssueFolder?
        get() = profile.filterFolder
        set(value) {
            profile.filterFolder = value
        }

    override var lastCreatedIssue: XdIssue?
        get() = profile.lastCreated
        set(value) {
            profile.lastCreated = value
        }

    /** Stored as a language tag with underscores, like "en_US". */
    override var locale: Locale
        get() = profile.locale?.takeIf { it.isNotEmpty() }?.let { Locale.forLanguageTag(it.replace('_', '-')) }
                ?: XdApplicationMetaData.getLocale()
        set(value) {
            // Reverses the getter's mapping: Locale en-US is stored as "en_US", and the getter
            // turns that back into en-US; a null or empty stored value reads as the application
            // locale.
            profile.locale = value.toLanguageTag().replace("-", "_")
        }

    /**
     * A null or empty stored id gives the application time zone; any other id is looked up in
     * suitableTimezones.
     */
    override var timeZone: DateTimeZone
        get() = profile.timezoneId?.takeIf { it.isNotEmpty() }?.let { suitableTimezones.getTimezone(it) }
                ?: xdApplicationMetaData.timezone
        set(value) {
            profile.timezoneId = value.id
        }

    /**
     * Only null falls back to the application default here; an empty name, unlike an empty locale
     * or time zone id, is returned as it is.
     */
    override var dateFieldFormat: String?
        get() = profile.dateFieldFormatName ?: xdApplicationMetaData.defaultDateFieldFormat
        set(value) {
            // Writing null makes later reads return the application default again.
            profile.dateFieldFormatName = value
        }

    /** Stored inverted, as "tracking disabled". */
    override var isTrackOnlineStatus: Boolean
        get() = !profile.disableTrackingOnlineStatus
        set(value) {
            profile.disableTrackingOnlineStatus = !value
        }

    /** Stored inverted, as "suggestion disabled". */
    override var isSuggestBatchSilentApply: Boolean
        get() = !profile.disableSilentApplySuggest
        set(value) {
            profile.disableSilentApplySuggest = !value
        }

    override fun saveAsSeen(feature: Feature) = profile.saveAsSeen(feature)

    override fun isUnseen(feature: Feature): Boolean = profile.isUnseen(feature)
}
