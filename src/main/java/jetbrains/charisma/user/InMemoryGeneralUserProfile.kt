/*
 * Supplies the guest user's general settings, mostly derived from application-wide metadata rather
 * than stored per user. Only filterFolder and lastCreatedIssue are writable in memory; locale,
 * time zone, date format and the two boolean flags reject writes through unsupported(). Feature
 * tracking is stubbed out: saving a feature as seen does nothing, and no feature is reported as
 * unseen.
 */
package jetbrains.charisma.user

import java.util.Locale

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.plugin.GeneralUserProfile
import jetbrains.charisma.service.userService
import jetbrains.charisma.watchfolder.IssueRequestDataHolder
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.update.Feature

import org.joda.time.DateTimeZone

class InMemoryGeneralUserProfile : GeneralUserProfile {
    @Volatile override var filterFolder: XdIssueFolder? = null
    @Volatile override var lastCreatedIssue: XdIssue? = null

    override fun saveAsSeen(feature: Feature) {}

    override fun isUnseen(feature: Feature): Boolean = false

    /**
     * Setter throws, while the getter always returns the application's locale.
     */
    override var locale: Locale
        set(value) = unsupported()
        get() = XdApplicationMetaData.getLocale()

    override val user: XdUser
        get() = userService.guest

    override var isTrackOnlineStatus: Boolean
        get() = false
        set(flag) = unsupported()

    override var isSuggestBatchSilentApply: Boolean
        get() = false
        set(flag) = unsupported()

    /**
     * When IssueRequestDataHolder.dontCreate is non-null, its time zone takes precedence;
     * otherwise the application time zone is read inside a transactional block, since the metadata
     * entity is accessed there.
     */
    override var timeZone: DateTimeZone
        set(value) = unsupported()
        get() = IssueRequestDataHolder.dontCreate?.timeZone ?: transactional { xdApplicationMetaData.timezone }

    /**
     * The application-wide default format is returned; it may be null, matching the nullable type.
     */
    override var dateFieldFormat: String?
        set(value) = unsupported()
        get() = xdApplicationMetaData.defaultDateFieldFormat

    /**
     * Unlike the notifications profile, the message does not name the user.
     */
    private fun unsupported(): Nothing = throw UnsupportedOperationException("This user profile is immutable")
}
